/*
 * Holds one raw cfg chunk from the protocol. equals and hashCode both compare payload by content,
 * so the two stay consistent.
 */
package com.velmevo.configurator.domain.model.cfgdata

/**
 * Сырой chunk cfg-данных из протокола.
 */
data class CfgChunk(
    val sequence: Int,
    val cfgType: CfgType,
    val offset: Int,
    val length: Int,
    val crc: String,
    val payload: ByteArray,
) {
    // payload сравнивается по содержимому, а не по ссылке
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CfgChunk) return false
        return sequence == other.sequence && cfgType == other.cfgType && offset == other.offset &&
            length == other.length && crc == other.crc && payload.contentEquals(other.payload)
    }

    /**
     * Combines all six fields with multiplier 31. payload uses contentHashCode, so equal byte
     * arrays give equal hashes.
     */
    override fun hashCode(): Int =
        ((((sequence * 31 + cfgType.hashCode()) * 31 + offset) * 31 + length) * 31 + crc.hashCode()) * 31 +
            payload.contentHashCode()
}

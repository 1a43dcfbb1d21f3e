/*
 * Describes one configuration block by its type, checksum, size and parameter count.
 */
package com.velmevo.configurator.domain.model.cfgdata

data class CfgInfo(
    val cfgType: CfgType,
    val crc: String,
    val size: Int,
    val paramsCount: Int
) {
    /**
     * A zero size or the blank checksum, compared ignoring case, means the block is empty.
     */
    val isEmpty: Boolean
        get() = size == 0 || crc.equals(EMPTY_CRC, ignoreCase = true)

    private companion object {
        const val EMPTY_CRC = "FFFFFFFF"
    }
}

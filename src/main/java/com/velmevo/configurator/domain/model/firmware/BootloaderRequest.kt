/*
 * Models a bootloader request made of a length, a boot version, a serial number, a firmware
 * number, and a data offset and size. Equality and hashing are overridden so the serial byte array
 * is compared by content rather than by array identity.
 */
package com.velmevo.configurator.domain.model.firmware

data class BootloaderRequest(
    val length: Int,
    val bootVersion: BootVersion,
    val serialNumber: ByteArray,
    val firmwareNumber: Int,
    val offset: Long,
    val dataSize: Int
) {
    // The serial number is compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BootloaderRequest) return false
        return length == other.length &&
            bootVersion == other.bootVersion &&
            serialNumber.contentEquals(other.serialNumber) &&
            firmwareNumber == other.firmwareNumber &&
            offset == other.offset &&
            dataSize == other.dataSize
    }

    /**
     * Combines the same fields as equals and uses the serial's content hash, so requests that are
     * equal also hash alike.
     */
    override fun hashCode(): Int {
        var result = length
        result = 31 * result + bootVersion.hashCode()
        result = 31 * result + serialNumber.contentHashCode()
        result = 31 * result + firmwareNumber
        result = 31 * result + offset.hashCode()
        result = 31 * result + dataSize
        return result
    }

    companion object {
        const val SERIAL_SIZE = 15
        const val SIZE = 29
    }
}

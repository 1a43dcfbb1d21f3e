/*
 * Computes a 16-bit CRC that starts at 0xFFFF and uses the reflected polynomial 0xA001. It
 * processes one byte per step through a 256-entry lookup table that is built once.
 */
package com.velmevo.configurator.domain.util

object Crc16 {
    private const val INITIAL = 0xFFFF
    private const val POLYNOMIAL = 0xA001

    private val TABLE: IntArray = IntArray(256) { i ->
        var crc = i
        repeat(8) {
            crc = if (crc and 1 == 1) (crc ushr 1) xor POLYNOMIAL else crc ushr 1
        }
        crc
    }

    /**
     * Only the first length bytes are hashed. A zero length returns 0xFFFF unchanged.
     */
    fun of(data: ByteArray, length: Int = data.size): Int {
        var crc = INITIAL
        for (i in 0 until length) {
            val tableIndex = ((crc xor data[i].toInt()) and 0xFF)
            val byte = crc ushr 8
            crc = TABLE[tableIndex] xor byte
            crc = crc and 0xFFFF
        }
        return crc
    }
}

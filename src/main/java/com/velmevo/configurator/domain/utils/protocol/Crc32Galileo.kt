/*
 * Computes a bitwise reflected CRC-32 starting from all ones, and returns the register with no
 * final xor.
 */
package com.velmevo.configurator.domain.utils.protocol

object Crc32Galileo {
    private const val POLYNOMIAL = 0xEDB88320.toInt()

    fun calculate(data: ByteArray): Int {
        var crc = 0xFFFFFFFF.toInt()

        for (byte in data) {
            crc = crc xor (byte.toInt() and 0xFF)

            for (i in 0 until 8) {
                // The mask is all ones when the low bit is set and zero otherwise, so no branch is
                // needed.
                val mask = -(crc and 1)
                crc = (crc ushr 1) xor (POLYNOMIAL and mask)
            }
        }

        return crc
    }
}

package com.velmevo.configurator.domain.utils.protocol

/**
 * CRC-16/MODBUS: отражённый полином 0xA001, начальное значение 0xFFFF, без финального XOR.
 * Результат всегда в пределах 0..0xFFFF; в пакет пишется младшим байтом вперёд.
 */
object Crc16ModBus {
    private const val INITIAL = 0xFFFF
    private const val POLYNOMIAL = 0xA001

    fun calculate(data: ByteArray): Int {
        var crc = INITIAL
        for (byte in data) {
            crc = crc xor (byte.toInt() and 0xFF)
            repeat(8) {
                crc = if (crc and 1 != 0) (crc ushr 1) xor POLYNOMIAL else crc ushr 1
            }
        }
        return crc and 0xFFFF
    }
}

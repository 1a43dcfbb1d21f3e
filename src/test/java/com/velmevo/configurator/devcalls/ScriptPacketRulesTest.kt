/*
 * Pins the byte layout of the script upload packets and their CRC-32 against hand-built
 * expectations.
 */
package com.velmevo.configurator.devcalls

import com.velmevo.configurator.domain.usecase.script.BuildScriptPacket
import com.velmevo.configurator.domain.utils.protocol.Crc32Galileo
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

/** `gs` script packets and their CRC-32 (reflected 0xEDB88320, init all ones, no final inversion). */
class ScriptPacketRulesTest {
    private val cp1251 = charset("windows-1251")

    @Test
    fun crc32WithoutFinalInversion() {
        // 0xCBF43926 is the check value of standard CRC-32, which applies a final inversion;
        // without that inversion the result is its bitwise complement.
        assertEquals(0xCBF43926.toInt().inv(), Crc32Galileo.calculate("123456789".toByteArray()))
        // Empty input returns the initial all-ones register, which is -1.
        assertEquals(-1, Crc32Galileo.calculate(ByteArray(0)))
    }

    @Test
    fun chunkAndFinishPackets() {
        val build = BuildScriptPacket()
        // Contains the comma byte 0x2C and 0xFF, so the data must be written raw and counted by
        // its length field rather than split on commas.
        val data = byteArrayOf(0, 0x2C, -1, 0x41)
        val chunk = build.chunk(offset = 1024, data = data, name = "Трек", totalSize = 70000)
        // The name goes out in windows-1251. After it come a zero byte, four fixed bytes, and
        // totalSize 70000 = 0x00011170 written little-endian as 70 11 01 00.
        val expected = "gs 1024,4,".toByteArray() + data + ",".toByteArray() + "Трек".toByteArray(cp1251) +
            byteArrayOf(0, 0x41, 0xA4.toByte(), 0x12, 0x22, 0x70, 0x11, 0x01, 0x00)
        assertArrayEquals(expected, chunk)

        val finish = build.finish(totalSize = 70000, checksum = 0x12345678, name = "Трек")
        // The finish packet puts the total size where the offset was, gives a length of 0, and
        // places the checksum little-endian where the data would be.
        assertArrayEquals("gs 70000,0,".toByteArray() + byteArrayOf(0x78, 0x56, 0x34, 0x12) + ",".toByteArray() + "Трек".toByteArray(cp1251), finish)
    }
}

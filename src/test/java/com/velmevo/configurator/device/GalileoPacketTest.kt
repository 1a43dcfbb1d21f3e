/*
 * Checks the packet format the app uses over BLE. It covers the CRC-16, the tagged command packet
 * the protocol parser builds, and the assembler that rebuilds whole packets from notification
 * fragments before the parser reads them. A packet starts with 0x01 and its payload length,
 * carries the tags, and ends with the CRC of everything before it, low byte first.
 */
package com.velmevo.configurator.device

import com.velmevo.configurator.domain.repositoryImpl.GalileoPacketAssemblerImpl
import com.velmevo.configurator.domain.repositoryImpl.GalileoProtocolParserImpl
import com.velmevo.configurator.domain.util.Crc16
import com.velmevo.configurator.testing.QuietLog
import java.nio.charset.Charset
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The BLE packets: Galileo tags, CRC-16/MODBUS, and packets rebuilt from notifications. */
class GalileoPacketTest {

    private val log = QuietLog
    private val parser = GalileoProtocolParserImpl(log)
    /**
     * Bytes the first notification starts with, ahead of the packet itself.
     */
    private val magic = byteArrayOf(0x41, 0xA4.toByte(), 0x12, 0x21)

    @Test
    fun crcIsModbus() {
        // 0x4B37 is the MODBUS check value for "123456789", and empty input gives the initial
        // value 0xFFFF.
        assertEquals(0x4B37, Crc16.of("123456789".toByteArray()))
        assertEquals(0xFFFF, Crc16.of(ByteArray(0)))
    }

    @Test
    fun encodesTheCommandPacket() {
        val p = parser.encodeCommand("866104050000017", 0x0102, 0x0A0B0C0D, "IMEI")
        // The payload is 30 bytes: the IMEI tag (1+15), tag 04 with 2 bytes (3), E0 with 4 bytes
        // (5), and E1 with its length and "IMEI" (2+4). With 3 header bytes and 2 CRC bytes, the
        // packet is 35 bytes.
        val payload = 1 + 15 + 3 + 5 + 2 + 4
        assertEquals(3 + payload + 2, p.size)
        assertArrayEquals(byteArrayOf(0x01, payload.toByte(), 0), p.copyOf(3))
        assertEquals(0x03.toByte(), p[3])
        assertEquals("866104050000017", String(p, 4, 15, Charsets.US_ASCII))
        // Tag 0x04 carries 0x0102 low byte first, and E0 carries the id 0x0A0B0C0D the same way.
        assertArrayEquals(byteArrayOf(0x04, 0x02, 0x01), p.copyOfRange(19, 22))
        assertArrayEquals(byteArrayOf(0xE0.toByte(), 0x0D, 0x0C, 0x0B, 0x0A), p.copyOfRange(22, 27))
        assertArrayEquals(byteArrayOf(0xE1.toByte(), 4) + "IMEI".toByteArray(), p.copyOfRange(27, 33))
        val crc = Crc16.of(p.copyOf(p.size - 2))
        assertArrayEquals(byteArrayOf((crc and 0xFF).toByte(), (crc shr 8).toByte()), p.copyOfRange(p.size - 2, p.size))

        // Text over 255 bytes continues in an E2 tag with a 2-byte length.
        val long = parser.encodeCommand("1", 0, 1, "x".repeat(300))
        assertEquals(0xE1.toByte(), long[27])
        assertEquals(255.toByte(), long[28])
        assertArrayEquals(byteArrayOf(0xE2.toByte(), 45, 0), long.copyOfRange(284, 287))
        // Parsing joins the E1 and E2 pieces back into the full 300-character text.
        assertEquals(parser.parseCommandResponse(long)?.text, "x".repeat(300))
    }

    @Test
    fun assemblesNotificationsAndParsesReplies() {
        val reply = parser.encodeCommand("866104050000017", 1, 42, "SOFTVERSION: Soft=11.4 Прибор")
        val assembler = GalileoPacketAssemblerImpl(log)
        // The first notification carries the magic; stray bytes before 0x01 are skipped.
        assertEquals(0, assembler.append(magic + byteArrayOf(0x55) + reply.copyOf(10)).size)
        // The rest of the first packet completes it, and the 5 bytes of the next packet stay
        // buffered for the following append.
        val packets = assembler.append(reply.copyOfRange(10, reply.size) + reply.copyOf(5))
        assertEquals(1, packets.size)
        assertArrayEquals(reply, packets[0])
        assertEquals(1, assembler.append(reply.copyOfRange(5, reply.size)).size)

        val response = parser.parseCommandResponse(packets[0])!!
        assertEquals(42, response.commandId)
        // The Cyrillic text survives the encode and parse round trip.
        assertEquals("SOFTVERSION: Soft=11.4 Прибор", response.text)

        // Without its CRC bytes, or without a command id, a packet gives no reply.
        assertNull(parser.parseCommandResponse(reply.copyOf(reply.size - 1)))
        val cp1251 = Charset.forName("windows-1251")
        val text = "OK".toByteArray(cp1251)
        // Header length 4 covers the E1 tag, its length byte and "OK"; there is no E0 id tag.
        val noId = byteArrayOf(0x01, (2 + text.size).toByte(), 0, 0xE1.toByte(), text.size.toByte()) + text
        val crc = Crc16.of(noId)
        assertNull(parser.parseCommandResponse(noId + byteArrayOf((crc and 0xFF).toByte(), (crc shr 8).toByte())))
    }
}

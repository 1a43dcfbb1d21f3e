/*
 * Checks the firmware bootloader exchange at the byte level. Test helpers build a 29-byte
 * little-endian request closed by its CRC, ParseBootloaderRequest reads it back into fields, and
 * BuildBootloaderResponse turns a parsed request plus a firmware image into a page. Requests that
 * are cut short, carry a bad length field or fail the CRC parse to null. The response repeats the
 * request's header fields before the image bytes and its own CRC.
 */
package com.velmevo.configurator.devcalls

import com.velmevo.configurator.domain.model.firmware.BootVersion
import com.velmevo.configurator.domain.usecase.firmware.BuildBootloaderResponse
import com.velmevo.configurator.domain.usecase.firmware.ParseBootloaderRequest
import com.velmevo.configurator.domain.util.Crc16
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The bootloader exchange: 29-byte requests in, `29+n`-byte pages out, both closed by CRC-16/MODBUS. */
class BootloaderRulesTest {
    private val serial = "866104050000017".toByteArray(Charsets.US_ASCII)

    /**
     * Writes the low n bytes of v at position at, least significant byte first.
     */
    private fun le(b: ByteArray, at: Int, v: Long, n: Int) { for (k in 0 until n) b[at + k] = (v ushr (8 * k)).toByte() }
    /**
     * Reads two bytes at position at as an unsigned little-endian value.
     */
    private fun u16(b: ByteArray, at: Int) = (b[at].toInt() and 0xFF) or ((b[at + 1].toInt() and 0xFF) shl 8)

    /**
     * Layout: length at 0..1, version word at 2..3, 15-byte serial at 4..18, firmware number at
     * 19..20, offset at 21..24, data size at 25..26, and the CRC of the first 27 bytes at 27..28;
     * the length field can be set apart from the real size to test rejections.
     */
    private fun request(offset: Long, size: Int, length: Int = 29, fwNo: Int = 11): ByteArray {
        val r = ByteArray(29)
        le(r, 0, length.toLong(), 2); le(r, 2, 0x2E03, 2); serial.copyInto(r, 4)
        le(r, 19, fwNo.toLong(), 2); le(r, 21, offset, 4); le(r, 25, size.toLong(), 2)
        le(r, 27, Crc16.of(r, length = 27).toLong(), 2)
        return r
    }

    @Test
    fun crc16IsModbus() {
        // This is the standard CRC-16/MODBUS check value for the ASCII digits 1 to 9.
        assertEquals(0x4B37, Crc16.of("123456789".toByteArray(), length = 9))
    }

    @Test
    fun requestParsing() {
        val parse = ParseBootloaderRequest()
        // from = 2 skips two leading bytes, and an offset with the top bit set comes back as the
        // positive 0x80000100, so the 4-byte field is read unsigned.
        val r = parse(byteArrayOf(9, 9) + request(0x80000100, 256), from = 2)!!
        assertEquals(29, r.length)
        // The version word 0x2E03 splits into its top four bits, 2, as the boot generation and its
        // low twelve bits, 0xE03, as the hardware generation.
        assertEquals(BootVersion(hardGeneration = 0xE03, bootGeneration = 2), r.bootVersion)
        assertArrayEquals(serial, r.serialNumber)
        assertEquals(11, r.firmwareNumber)
        assertEquals(0x80000100, r.offset)
        assertEquals(256, r.dataSize)

        // A buffer shorter than 29 bytes is refused, as is a length field of 28 or 256; 255 is
        // still accepted even though the buffer holds only 29 bytes.
        assertNull(parse(request(0, 256).copyOf(28)))
        assertNull(parse(request(0, 256, length = 28)))
        assertNull(parse(request(0, 256, length = 256)))
        assertEquals(255, parse(request(0, 256, length = 255))!!.length)
        // Changing one offset byte after the CRC was written makes the CRC check fail.
        val corrupt = request(0, 256).also { it[22] = 1 }
        assertNull(parse(corrupt))
    }

    @Test
    fun responsePages() {
        val parse = ParseBootloaderRequest()
        val build = BuildBootloaderResponse()
        // Each image byte is its index times 13, so any shift in the copied range shows up.
        val image = ByteArray(1000) { (it * 13).toByte() }

        val middle = build(parse(request(256, 256))!!, image)
        // For a middle page: the total 29 + 256 = 285 goes in the first field, the request's
        // version, serial and firmware number are echoed, the image slice 256..511 starts at byte
        // 27, and the CRC of the first 283 bytes sits at 283.
        assertEquals(29 + 256, middle.size)
        assertEquals(middle.size, u16(middle, 0))
        assertEquals(0x2E03, u16(middle, 2))
        assertArrayEquals(serial, middle.copyOfRange(4, 19))
        assertEquals(11, u16(middle, 19))
        assertEquals(256, u16(middle, 21))
        assertEquals(256, u16(middle, 25))
        assertArrayEquals(image.copyOfRange(256, 512), middle.copyOfRange(27, 27 + 256))
        assertEquals(Crc16.of(middle, length = 283), u16(middle, 283))

        // The last page is cut to what is left and carries firmware number 0.
        val last = build(parse(request(960, 64))!!, image)
        // From offset 960 only 40 of the 1000 image bytes remain, so the page is 29 + 40 = 69
        // bytes with its CRC at 67.
        assertEquals(29 + 40, last.size)
        assertEquals(0, u16(last, 19))
        assertEquals(40, u16(last, 25))
        assertArrayEquals(image.copyOfRange(960, 1000), last.copyOfRange(27, 67))
        assertEquals(Crc16.of(last, length = 67), u16(last, 67))

        // A page ending exactly at the image end is the last one too.
        assertEquals(0, u16(build(parse(request(744, 256))!!, image), 19))
    }
}

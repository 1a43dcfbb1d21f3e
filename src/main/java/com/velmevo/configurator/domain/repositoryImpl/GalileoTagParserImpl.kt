/*
 * Turns one hex-encoded status value into display text. parse picks a path by item.type: "set"
 * extracts a bit field from the first four bytes, read little-endian. "hex" prints the bytes in
 * hex. Any other type goes to parseTag, keyed by the number from tagStringToInt on item.id.
 * parseTag decodes each known tag through little-endian helpers and returns null for unknown tags
 * or any exception, so parse then falls back to the raw hex. parseTagsBulk runs parseTag over tags
 * that are already decoded, always at offset 0.
 */
package com.velmevo.configurator.domain.repositoryImpl

import com.velmevo.configurator.domain.models.StatusItem
import com.velmevo.configurator.domain.repository.parser.GalileoTagParserRepository
import com.velmevo.configurator.domain.utils.TimeFormatter
import com.velmevo.configurator.domain.utils.VersionComparator
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.inject.Inject
import kotlin.text.Charsets

class GalileoTagParserImpl @Inject constructor() : GalileoTagParserRepository {
    override fun parse(rawHex: String, item: StatusItem): String {
        // Blank input yields a dash placeholder before any hex decoding is tried.
        if (rawHex.isBlank()) return "—"
        val value = VersionComparator.hexToBytes(rawHex)
        // A null result becomes 0, which parseTag has no case for, so such items end up showing
        // their raw hex.
        val tagInt = VersionComparator.tagStringToInt(item.id) ?: 0

        return when(item.type) {
            "set" -> {
                val offset = item.offset.toIntOrNull() ?: 0
                val size = item.size
                // pad to at least 4 bytes so that a 32-bit value can be read
                val bytes = value.copyOf(maxOf(value.size, 4))
                // Masking with 0xFFFFFFFF keeps the 32-bit value unsigned inside a Long, and bytes
                // past the fourth are ignored. For example, bytes 01 02 read as 0x00000201, which
                // is 513.
                val bytesLong = ByteBuffer.wrap(bytes)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .int.toLong() and 0xFFFFFFFFL
                // Shift right by offset, then keep size bits. Example: value 0xB5, offset 4, size
                // 3 gives 0xB5 shr 4 = 0xB, and 0xB and 7 = 3.
                val mask = (1L shl size) - 1L
                ((bytesLong shr offset) and mask).toString()
            }
            "hex" -> {
                // Six bytes are printed colon-separated (0A:1B:…), while any other length is
                // concatenated without separators.
                if (value.size == 6) value.joinToString(":") { "%02X".format(it) }
                else value.joinToString("") { "%02X".format(it) }
            }
            else ->  {
                val offset = item.offset.toIntOrNull() ?: 0
                // This return leaves parse directly, and a null from parseTag means the original
                // rawHex is shown.
                return parseTag(
                    tag = tagInt,
                    value = value,
                    offset = offset
                ) ?: rawHex
            }
        }
    }

    /**
     * Only some cases use offset; the rest read from byte 0. A read past the array end throws, and
     * the catch turns that into null.
     */
    private fun parseTag(tag: Int, value: ByteArray, offset: Int = 0): String? = try {
        when (tag) {
            // (0x00–0x0F) Version & Config
            0x01 -> u8(value, offset).toString()
            0x02 -> u8(value, offset).toString()
            0x03 -> String(value, Charsets.US_ASCII) // ASCII
            0x04 -> u16(value, offset).toString()
            0x05 -> String(value, Charsets.US_ASCII) // ASCII
            0x06 -> hex32(value)
            // Any nonzero byte counts as synced.
            0x07 -> if (u8(value, offset) != 0) "synced" else "not synced"

            // (0x10–0x1F) System Service
            0x10 -> u16(value, offset).toString()
            0x11 -> u32(value, offset).toString()
            0x20 -> { // UTC Unix Time
                val unix = u32(value, offset)
                TimeFormatter.formatUtcFromString(unix.toString())
            }
            0x21 -> "${u16(value)} ms" // Millisecond Timestamp
            0x22, 0x23, 0x24, 0x25 -> hex32(value)

            0x30 -> { // Navigation Data
                // The low nibble is the satellite count and the high nibble holds flags; only
                // flags 0 and 2 count as valid. Example: 0x2A gives sat=10 and valid.
                val info = value[0].toInt() and 0xFF
                val satCount = info and 0x0F
                val flags = info shr 4
                val valid = when (flags) {
                    0, 2 -> "valid"
                    1, 3 -> "invalid"
                    else -> "invalid"
                }

                // These are signed 32-bit reads at bytes 1–4 and 5–8, so fewer than 9 bytes throws
                // and yields null. Example: 55751244 becomes 55.751244.
                val lat = i32(value, 1) / 1_000_000.0
                val lon = i32(value, 5) / 1_000_000.0
                val latStr = String.format("%.6f", lat)
                val lonStr = String.format("%.6f", lon)
                "sat=$satCount $valid lat=$latStr lon=$lonStr"
            }

            0x33 -> { // Speed and Course
                // Both values are in tenths: 0x03E8 (1000) reads as 100.0.
                val speed = u16(value, 0) / 10.0
                val course = u16(value, 2) / 10.0

                val speedStr = String.format("%.1f", speed)
                val courseStr = String.format("%.1f", course)
                "$speedStr km/h, $courseStr deg"
            }
            0x34 -> "${i16(value)} m" // Altitude
            // The byte is in tenths, so 12 prints as HDOP=1.2.
            0x35 -> "HDOP=${u8(value) / 10.0}"
            0x36 -> "PDOP=${u8(value) / 10.0}"

            0x38 -> "${u32(value)} mV" // External Board Voltage
            0x39 -> "${u32(value)} mV" // Device Battery Voltage

            // (0x40–0x4F) Inputs
            0x40 -> bin16(value)   // 8 входных дискретов
            0x41 -> "${u16(value)} mV"   // Входной аналоговый сигнал №1, мВ
            0x42 -> "${u16(value)} mV"   // Входной аналоговый сигнал №2, мВ
            0x43 -> "${i8(value)} C"  // Температура прибора
            0x44 -> { // Внутренний акселерометр (x/y/z, 0g=512, 1g=186)
                // The low 30 bits hold three 10-bit fields: bits 0–9 are X, 10–19 are Y and 20–29
                // are Z; the top two bits are dropped.
                val v = u32(value)
                val x = (v and 0x3FF).toInt()
                val y = ((v shr 10) and 0x3FF).toInt()
                val z = ((v shr 20) and 0x3FF).toInt()
                "X=$x Y=$y Z=$z (0g=512, 1g=186)"
            }
            0x45 -> bin16(value)
            0x46 -> bin16(value)

            0x47 -> { // Резкое ускорение/торможение/поворот/удар
                "accel=${u8(value, 0)} brake=${u8(value, 1)} turn=${u8(value, 2)} bump=${u8(value, 3)}"
            }
            0x48 -> bin16(value)

            // (0x49) Канал связи
            0x49 -> {
                // The low nibble selects the channel and the high nibble the path, and unknown
                // codes print as numbers. Example: 0x21 gives channel=GSM path=Hub.
                val channel = value[0].toInt() and 0x0F
                val loadBalance = value[0].toInt() shr 4
                val channelName = when (channel) {
                    1 -> "GSM"
                    2 -> "WiFi"
                    3 -> "BLE"
                    else -> channel.toString()
                }
                val loadName = when (loadBalance) {
                    1 -> "Server"
                    2 -> "Hub"
                    else -> loadBalance.toString()
                }
                "channel=$channelName path=$loadName"
            }

            // 0x50–0x57 and 0x78–0x7D: 16-bit unsigned values
            0x50, 0x51, 0x52, 0x53, 0x54, 0x55, 0x56, 0x57,
            0x78, 0x79, 0x7A, 0x7B, 0x7C, 0x7D -> u16(value).toString()

            // 0x60–0x6F: RS422 ADC 0..15
            in 0x60..0x62 -> u16(value, 0).toString()

            // Формат $2.8: LevelADC [0-3FF], Temp [0-F0] signed
            in 0x63..0x6F -> {
                // This reads an unsigned 16-bit level at byte 0 and a signed byte at 2, so at
                // least three bytes are needed.
                val adc = u16(value, 0)
                val temp = i8(value, 2)
                "level=$adc temp=${temp} C"
            }

            // id + temperature
            // 0x70–0x77: RS485 temp sensors id+temp signed
            in 0x70..0x77 -> {
                val idT = u8(value, 0)
                val temp = i8(value, 1)
                // The pair id 0x7F with temperature byte 0x80 (-128) is reported as disconnected
                // instead of as a reading.
                if (idT == 0x7F && temp == -128) "disconnected" else "id=$idT temp=${temp} C"
            }
            // id + temperature + humidity
            // 0x80–0x87: RS485 temp and hum sensors  id+temp (signed)+hum [0-FF]
            in 0x80..0x87 -> {
                val idT = u8(value, 0)
                val temp = i8(value, 1)
                // The humidity byte scales 0..255 to percent: 128 gives 128*100/255 = 50.2.
                val hum = "%.1f".format(u8(value, 2) * 100.0 / 255.0)
                "id=$idT temp=${temp} C hum=$hum%"
            }

            // The counter is halved: 3 prints as 1.5 L.
            0xC0 -> "${u32(value) / 2.0} L (total fuel)"
            0xC1 -> {
                // Level is the byte times 0.4, truncated (250 gives 100). Temperature is the byte
                // minus 40 (0 gives -40). RPM is the 16-bit value times 0.125, truncated (8000
                // gives 1000).
                val level = (u8(value, 0) * 0.4).toInt()
                val temp = u8(value, 1) - 40
                val rpm = (u16(value, 2) * 0.125).toInt()
                "fuel=$level% coolant=$temp C rpm=$rpm"
            }
            // The value is scaled by 5 in Long arithmetic, so 1000 prints as 5000 m.
            0xC2 -> "${u32(value) * 5} m (odometer)"
            0xD4 -> "${u32(value)} m" // Путь из начала поездки

            else -> null
        }
    } catch (e: Exception) {
        // Any exception, such as an index past a short array, is mapped to null, the same as an
        // unknown tag.
        null
    }

    /**
     * Each result pairs the tag with its text, or with null when parseTag cannot decode it.
     */
    fun parseTagsBulk(tags: List<Pair<Int, ByteArray>>) =
        tags.map { (tag, bytes) -> tag to parseTag(tag, bytes) }

    /**
     * Each helper wraps the array afresh and uses absolute gets, so no buffer position is shared
     * between reads.
     */
    private fun buffer(b: ByteArray) =
        ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN)

    /**
     * Masking with 0xFF gives 0..255, whereas i8 keeps the sign (-128..127).
     */
    private fun u8(b: ByteArray, offset: Int =0) = b[offset].toInt() and 0xFF

    private fun i8(b: ByteArray, offset: Int =0): Int = b[offset].toInt()

    private fun u16(b: ByteArray, offset: Int =0) = buffer(b).getShort(offset).toInt() and 0xFFFF

    private fun i16(b: ByteArray, offset: Int =0) = buffer(b).getShort(offset).toInt()

    /**
     * The 32-bit read is widened to Long and masked, so 0xFFFFFFFF reads as 4294967295, not -1.
     */
    private fun u32(b: ByteArray, offset: Int =0) = buffer(b).getInt(offset).toLong() and 0xFFFF_FFFFL

    private fun i32(b: ByteArray, offset: Int =0): Int = buffer(b).getInt(offset)

    private fun hex32(b: ByteArray) = "0x%08X".format(u32(b))

    /**
     * Example: 5 prints as "0x0005 (0000000000000101)".
     */
    private fun bin16(b: ByteArray): String {
        val v = u16(b)
        val bin = v.toString(2).padStart(16, '0')
        return "0x%04X (%16s)".format(v, bin)
    }


}

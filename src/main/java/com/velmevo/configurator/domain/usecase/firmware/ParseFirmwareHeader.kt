package com.velmevo.configurator.domain.usecase.firmware

import com.velmevo.configurator.domain.model.firmware.FirmwareBinaryHeader
import com.velmevo.configurator.domain.model.firmware.FirmwareBinaryType
import javax.inject.Inject

/**
 * Извлекает поля из 24-байтного заголовка бинарного образа прошивки `.bin`:
 *
 *  - `0..1`  `uint16` (2)   — магическое слово `0x5347` ("GS" в little-endian)
 *  - `2..3`  `FormatVersion` (2)
 *  - `4..7`  не используются (4)
 *  - `8..11` `PartID` (4)
 *  - `12..15` `VersionData` (4)
 *  - `16..19` `Timestamp` (4)
 *  - `20..23` `Reserved` (4)
 *
 * `VersionData`: биты 30..31 — тип образа, 21..29 — major, 12..20 — minor, 0..11 — patch.
 *
 * Чтение ограничено [MIN_HEADER_SIZE] байт, поэтому на вход можно отдавать как весь образ, так и только первые страницы флеш-блока.
 */
class ParseFirmwareHeader @Inject constructor() {
    operator fun invoke(bytes: ByteArray): FirmwareBinaryHeader? {
        if (bytes.size < MIN_HEADER_SIZE) return null
        // The magic check comes first, so a buffer that is not a firmware image is rejected before
        // any field is read.
        if (bytes.readUInt16(0) != MAGIC) return null

        val formatVersion = bytes.readUInt16(2)
        val partId = bytes.readUInt32(8)
        val versionData = bytes.readUInt32(12)
        val timestamp = bytes.readUInt32(16)
        val reserved = bytes.readUInt32(20)

        // The type code is the top two bits, masked to 0..3.
        val partType = FirmwareBinaryType.fromCode(((versionData ushr 30) and 0x3).toInt())
        // Major and minor are 9-bit fields. For 0x40201003: type 1, major 1, minor 1, patch 3.
        val major = ((versionData ushr 21) and 0x1FF).toInt()
        val minor = ((versionData ushr 12) and 0x1FF).toInt()

        // `version` holds only "major.minor". Patch is kept in its own field, so "1.1" stays "1.1"
        // for patch 3.
        return FirmwareBinaryHeader(
            formatVersion = formatVersion,
            partType = partType,
            major = major,
            minor = minor,
            patch = (versionData and 0xFFF).toInt(),
            version = "$major.$minor",
            partId = partId,
            timestamp = timestamp,
            reserved = reserved,
        )
    }

    private fun ByteArray.readUInt16(at: Int): Int =
        (this[at].toInt() and 0xFF) or ((this[at + 1].toInt() and 0xFF) shl 8)

    /**
     * The result is a Long, so a timestamp or partId with bit 31 set stays unsigned.
     */
    private fun ByteArray.readUInt32(at: Int): Long =
        (this[at].toLong() and 0xFF) or
                ((this[at + 1].toLong() and 0xFF) shl 8) or
                ((this[at + 2].toLong() and 0xFF) shl 16) or
                ((this[at + 3].toLong() and 0xFF) shl 24)

    private companion object {
        const val MAGIC = 0x5347
        const val MIN_HEADER_SIZE = 24
    }
}

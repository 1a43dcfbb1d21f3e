/*
 * Formats a decimal reading for one status item according to its type, compared
 * case-insensitively. A null item, blank input or input starting with "B_" gives "--", as do
 * non-numeric input, unknown types and any exception.
 */
package com.velmevo.configurator.domain.repositoryImpl

import com.velmevo.configurator.domain.models.StatusItem
import com.velmevo.configurator.domain.repository.statusPage.StatusValueParserRepository
import com.velmevo.configurator.domain.utils.TimeFormatter
import javax.inject.Inject

class StatusValueParserImpl @Inject constructor() : StatusValueParserRepository {
    override fun parse(
            rawHex: String,
            item: StatusItem?,
            itsTime: Boolean
            ): String {
        if (item == null) return "--"
        if (rawHex.isBlank()) return "--"
        if (rawHex.startsWith("B_")) return "--"

        return try {
            when (item.type.lowercase()) {
                "char" -> {
                    rawHex
                }
                "int" -> {
                    val value = rawHex.toLongOrNull() ?: return "--"

                    if (itsTime) {
                        TimeFormatter.formatUtcFromString(value.toString())
                    } else {
                        // Without itsTime the number is scaled by lsb, defaulting to 1.0. Example:
                        // lsb 0.1 with 235 gives 23.5, which is then passed to removeTrailingZero.
                        val rawNumber = (item.lsb?.toDoubleOrNull() ?: 1.0) * value
                        TimeFormatter.removeTrailingZero(rawNumber)
                    }
                }
                "hex" -> {
                    val value = rawHex.toLongOrNull() ?: return "--"
                    val bytesCount = (item.size + 7) / 8  // сколько байт нужно для размера
                    // Bytes are taken least significant first, so 258 with size 16 prints "0201".
                    val bytes = ByteArray(bytesCount) { i ->
                        ((value shr (i * 8)) and 0xFF).toByte()
                    }
                    bytes.joinToString("") { "%02X".format(it) }
                }
                "bit" -> {
                    val value = rawHex.toLongOrNull() ?: return "--"
                    val offsetInt = item.offset.toIntOrNull() ?: 0
                    // This takes the single bit at offset: 6 with offset 1 gives 1.
                    val bit = (value shr offsetInt) and 1L
                    bit.toString()
                }
                "set" -> {
                    val value = rawHex.toLongOrNull() ?: return "--"
                    val offset = item.offset.toIntOrNull() ?: 0
                    val size = item.size
                    // At least 8 bytes are built and reversed, so the fold rebuilds the low 64
                    // bits. The field is then cut out: 0xB5 with offset 4 and size 3 gives 3.
                    val bytesCount = maxOf(8, (size + offset + 7) / 8)
                    val bytes = ByteArray(bytesCount) { i ->
                        ((value shr (i * 8)) and 0xFF).toByte()
                    }.reversedArray()
                    val bigValue = bytes.fold(0L) { acc, b -> (acc shl 8) or (b.toLong() and 0xFF) }
                    val mask = (1L shl size) - 1L
                    (((mask shl offset) and bigValue) shr offset).toString()
                }
                else -> "--"
            }
        } catch (_: Exception) {
            "--"
        }
    }
}

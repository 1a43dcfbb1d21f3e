/*
 * Converts strings to and from single-byte Windows-1251 Cyrillic text, one byte per char. Only
 * ASCII, the basic Cyrillic letters, Ё and ё are mapped, and anything else becomes '?'.
 */
package com.velmevo.configurator.domain.utils.protocol

object Win1251 {
    fun encode(str: String): ByteArray {
        // A surrogate pair counts as two chars and yields two '?' bytes.
        val bytes = ByteArray(str.length)
        for (i in str.indices) {
            var charCode = str[i].code

            if (charCode < 128) {
                bytes[i] = charCode.toByte()
            } else if (charCode in 0x0410..0x044F) {
                // The letters А through я map in order onto 0xC0 through 0xFF, so U+0410 gives
                // 0xC0.
                bytes[i] = (charCode - 0x0410 + 0xC0).toByte()
            } else if (charCode == 0x0401) {
                bytes[i] = 0xA8.toByte() // Ё
            } else if (charCode == 0x0451) {
                bytes[i] = 0xB8.toByte() // ё
            } else {
                bytes[i] = '?'.code.toByte()
            }
        }
        return bytes
    }

    fun decode(bytes: ByteArray): String {
        val chars = CharArray(bytes.size)
        for (i in bytes.indices) {
            val byteVal = bytes[i].toInt() and 0xFF

            val char = when {
                byteVal < 0x80 -> byteVal.toChar()
                byteVal in 0xC0..0xEF -> (byteVal - 0xC0 + 0x0410).toChar()
                // This gives the same result as the previous branch's formula, since 0xF0 - 0xC0 +
                // 0x0410 is also 0x0440.
                byteVal in 0xF0..0xFF -> (byteVal - 0xF0 + 0x0440).toChar()
                byteVal == 0xA8 -> 'Ё'
                byteVal == 0xB8 -> 'ё'
                else -> '?'
            }
            chars[i] = char
        }
        return String(chars)
    }
}

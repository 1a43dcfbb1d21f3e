/*
 * Compares dotted version strings numerically, parses numeric directory names, and converts tag
 * identifiers between hex text forms and bytes. The tag helpers treat values below 256 differently
 * from larger ones.
 */
package com.velmevo.configurator.domain.utils

object VersionComparator {
    fun isVersionLessThanOrEqual(version1: String, version2: String): Boolean {
        return compareVersions(version1, version2) <= 0
    }

    /**
     * Compares dotted versions part by part, a missing part counting as 0, so "1.10" is above
     * "1.9" and "2.14" equals "2.14.0". A part that is not a number throws NumberFormatException.
     */
    fun compareVersions(version1: String, version2: String): Int {
        val v1 = versionParts(version1)
        val v2 = versionParts(version2)
        for (i in 0 until maxOf(v1.size, v2.size)) {
            val c = v1.getOrElse(i) { 0L }.compareTo(v2.getOrElse(i) { 0L })
            if (c != 0) return c
        }
        return 0
    }

    private fun versionParts(version: String): List<Long> =
        version.split('.').map { it.toLongOrNull() ?: throw NumberFormatException("Cannot parse version: $version") }

    fun parseDirNameToNumber(dirName: String): Int? {
        // The regex rejects signs and spaces. toIntOrNull still returns null for digit strings
        // beyond the Int range.
        if (!dirName.matches("^\\d+$".toRegex())) return null
        return dirName.toIntOrNull()
    }

    fun hexToBytes(hex: String): ByteArray {
        // Each two-character pair becomes one byte, so "0A1F" gives 0x0A and 0x1F.
        return hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
    }

    fun normalizeTagId(tagId: String, length: Int = 5): String {
        val uppercaseTagId = tagId.uppercase()
        val numericValue = uppercaseTagId.toLong(16)
        // Values below 256 are padded to length, and others to 5 digits. For example, "1a" with
        // length 2 becomes "0x1A", and "1234" becomes "0x01234".
        val padLength: Int = if (numericValue<256) length else 5
        return "0x" + uppercaseTagId.padStart(padLength, '0')
    }

    fun normalizeBackTagId(tag: String): String {
        val t = tag.removePrefix("0x").removePrefix("0X")
        val v = t.toLong(16)
        // Values below 256 get two uppercase digits, so "0x0a" becomes "0A". Larger values lose
        // leading zeros, so "0x01234" becomes "1234".
        return if (v < 256) String.format("%02X", v) else v.toString(16).uppercase()
    }

    fun tagStringToInt(tagId: String): Int? {
        val t = tagId.removePrefix("0x").removePrefix("0X")
        // Returns null instead of throwing when the remainder is not hex or exceeds the Int range.
        return t.toIntOrNull(16)
    }
}

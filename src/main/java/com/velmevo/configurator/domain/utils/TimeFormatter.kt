/*
 * Turns epoch-second strings into readable timestamps, and prints whole-valued doubles without a
 * fractional part.
 */
package com.velmevo.configurator.domain.utils

import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

object TimeFormatter {
    fun formatUtcFromString(epochSecondsStr: String, useUtc: Boolean = false): String {
        // Non-numeric input returns the placeholder "--" instead of throwing.
        val seconds = epochSecondsStr.toLongOrNull() ?: return "--"
        val instant = Instant.ofEpochSecond(seconds)
        
        val formatter = if (useUtc) {
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss 'UTC'").withZone(ZoneOffset.UTC)
        } else {
            // Local mode uses the device's default zone and omits the zone suffix.
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault())
        }

        return formatter.format(instant)
    }

    fun removeTrailingZero(value: Double): String {
        // For example, 3.0 prints "3" while 3.5 stays "3.5".
        return if (value % 1.0 == 0.0) {
            value.toLong().toString()
        } else {
            value.toString()
        }
    }
}

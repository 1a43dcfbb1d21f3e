package com.velmevo.configurator.domain.model.plugin

import java.util.Locale

/**
 * UI variant for a plugin-supplied badge. [fromWire] falls back to [INFO]:
 * unknown or missing wire values map to [INFO].
 */
enum class BadgeVariant {
    INFO,
    WARNING,
    ERROR;

    companion object {
        /**
         * Matching ignores case under Locale.ROOT, so "WARNING" maps to WARNING whatever the
         * device locale.
         */
        fun fromWire(value: String?): BadgeVariant = when (value?.lowercase(Locale.ROOT)) {
            "warning" -> WARNING
            "error" -> ERROR
            else -> INFO
        }
    }
}

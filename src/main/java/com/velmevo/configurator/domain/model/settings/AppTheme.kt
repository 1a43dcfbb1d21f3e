/*
 * Maps stored theme strings to AppTheme; any unrecognised string resolves to DARK.
 */
package com.velmevo.configurator.domain.model.settings

enum class AppTheme(val value: String) {
    DARK("dark"),
    LIGHT("light");

    companion object {
        fun fromValue(value: String): AppTheme =
            entries.firstOrNull { it.value == value } ?: DARK
    }
}

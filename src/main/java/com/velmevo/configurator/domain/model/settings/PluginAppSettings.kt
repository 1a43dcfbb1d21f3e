package com.velmevo.configurator.domain.model.settings

/**
 * Application settings in the shape handed to plugins: theme as the [AppTheme] value
 * string, plus the UI language.
 */
data class PluginAppSettings(
    val theme: String,
    val language: String,
    val autoDownloadFirmware: Boolean,
)

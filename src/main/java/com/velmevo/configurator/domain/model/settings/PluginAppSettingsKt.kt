@file:JvmName("PluginAppSettingsKt")

package com.velmevo.configurator.domain.model.settings

import com.velmevo.configurator.domain.models.AppSettings

/**
 * Projects full [AppSettings] onto the plugin-facing shape; [language] is passed separately.
 */
fun AppSettings.toPluginShape(language: String): PluginAppSettings = PluginAppSettings(
    theme = theme.value,
    language = language,
    autoDownloadFirmware = autoDownloadFirmware,
)

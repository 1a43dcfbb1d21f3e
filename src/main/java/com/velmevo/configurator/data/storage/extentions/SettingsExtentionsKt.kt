/*
 * Converts between the stored Settings record and the domain AppSettings in both directions,
 * turning the theme string into an AppTheme with AppTheme.fromValue and back with theme.value.
 */
package com.velmevo.configurator.data.storage.extentions

import com.velmevo.configurator.data.storage.models.Settings
import com.velmevo.configurator.domain.model.settings.AppTheme
import com.velmevo.configurator.domain.models.AppSettings

/**
 * Arguments are positional, so their order must match the AppSettings constructor; logEmail,
 * autoSend and sendByWifiOnly are not carried over.
 */
fun Settings.toAppSettings(): AppSettings {
    return AppSettings(
                serverAddress,
                serverPort,
                encryptKey,
                saveResult,
                languageIndex,
        AppTheme.fromValue(theme),
                autoDownloadFirmware,
            )
}

/**
 * The stored-only fields get fixed values here: logEmail is empty and both flags are false, so any
 * earlier stored values for them are replaced.
 */
fun AppSettings.toSettings(): Settings {
    return Settings(
        serverAddress,
        serverPort,
        encryptKey,
        "",
        saveResult,
        false,
        false,
        languageIndex,
        theme.value,
        autoDownloadFirmware,
    )
}

/*
 * Holds app settings whose defaults are blank strings, a language index of -1, the dark theme and
 * firmware auto-download turned on.
 */
package com.velmevo.configurator.domain.models

import com.velmevo.configurator.domain.model.settings.AppTheme

data class AppSettings(
    val serverAddress: String = "",
    val serverPort: String = "",
    val encryptKey: String = "",
    val saveResult: String = "",
    val languageIndex: Int = -1,
    val theme: AppTheme = AppTheme.DARK,
    val autoDownloadFirmware: Boolean = true
)

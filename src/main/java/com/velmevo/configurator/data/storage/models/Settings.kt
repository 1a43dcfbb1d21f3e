/*
 * Holds the persisted settings record, with port and saveResult kept as strings and theme as a raw
 * string that the storage extensions map to AppTheme.
 */
package com.velmevo.configurator.data.storage.models

data class Settings(
    val serverAddress: String,
    val serverPort: String,
    val encryptKey: String,
    val logEmail: String,
    val saveResult: String,
    val autoSend: Boolean,
    val sendByWifiOnly: Boolean,
    val languageIndex: Int,
    val theme: String,
    val autoDownloadFirmware: Boolean,
)

/*
 * Typed keys for the settings DataStore; the type of each key fixes the stored type, and its
 * string is the on-disk name, so changing that string orphans values that are already saved.
 */
package com.velmevo.configurator.data.storage.dataStore

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

internal object SettingsKeys {
    val SERVER_ADDRESS = stringPreferencesKey("serverAddress")
    /**
     * The port is stored as text, so readers get a String and must parse it themselves.
     */
    val SERVER_PORT = stringPreferencesKey("serverPort")
    val ENCRYPT_KEY = stringPreferencesKey("encryptKey")
    val EMAIL = stringPreferencesKey("logEmail")
    val AUTO_SEND = booleanPreferencesKey("autoSendCheckBox")
    val SEND_BY_WIFI_ONLY = booleanPreferencesKey("sendByWiFiOnly")
    val LANG_INDEX = intPreferencesKey("languageIndex")
    val THEME = stringPreferencesKey("theme")
    val AUTO_DOWNLOAD_FIRMWARE = booleanPreferencesKey("autoDownloadFirmware")
}

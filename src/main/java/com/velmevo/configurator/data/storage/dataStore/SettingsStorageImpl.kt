/*
 * Saves a Settings object to the preferences DataStore reached through context.dataStore and reads
 * it back as a Flow. save writes the fields in one edit call and reports the outcome through
 * saveResult instead of throwing. get maps each stored preferences snapshot to a fresh Settings,
 * so collectors of get receive the new values once a save has succeeded.
 */
package com.velmevo.configurator.data.storage.dataStore

import android.content.Context
import androidx.datastore.preferences.core.edit
import com.velmevo.configurator.data.storage.models.Settings
import com.velmevo.configurator.data.storage.repository.SettingsStorage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SettingsStorageImpl(private val context: Context) : SettingsStorage {

    override suspend fun save(settings: Settings): Settings {
        return try {
            // edit applies all these assignments as one atomic transaction, so if the write
            // throws, none of the keys change and control goes to the catch below.
            context.dataStore.edit { pref ->
                pref[SettingsKeys.SERVER_ADDRESS] = settings.serverAddress
                pref[SettingsKeys.SERVER_PORT] = settings.serverPort
                pref[SettingsKeys.ENCRYPT_KEY] = settings.encryptKey
                pref[SettingsKeys.EMAIL] = settings.logEmail
                pref[SettingsKeys.AUTO_SEND] = settings.autoSend
                pref[SettingsKeys.SEND_BY_WIFI_ONLY] = settings.sendByWifiOnly
                pref[SettingsKeys.LANG_INDEX] = settings.languageIndex
                pref[SettingsKeys.THEME] = settings.theme
                pref[SettingsKeys.AUTO_DOWNLOAD_FIRMWARE] = settings.autoDownloadFirmware
            }
            // This line is reached only after edit has returned, so "OK" means the write was
            // committed.
            settings.copy(saveResult = "OK")
        } catch (e: Exception) {
            // Failures are returned, not thrown: the caller gets its own settings back with the
            // exception text as saveResult.
            settings.copy(saveResult = e.toString())
        }
    }

    /**
     * The Flow emits the current stored values when collected and again after every later change.
     */
    override fun get(): Flow<Settings> {
        // Each missing key falls back to its own default, and saveResult is always empty here.
        return context.dataStore.data.map { pref ->
            Settings(
                serverAddress = pref[SettingsKeys.SERVER_ADDRESS] ?: "service.server.example",
                serverPort = pref[SettingsKeys.SERVER_PORT] ?: "60522",
                encryptKey = pref[SettingsKeys.ENCRYPT_KEY] ?: "",
                logEmail = pref[SettingsKeys.EMAIL] ?: "",
                saveResult = "",
                autoSend = pref[SettingsKeys.AUTO_SEND] ?: false,
                sendByWifiOnly = pref[SettingsKeys.SEND_BY_WIFI_ONLY] ?: true,
                languageIndex = (pref[SettingsKeys.LANG_INDEX] ?: -1),
                theme = (pref[SettingsKeys.THEME]?:"dark"),
                autoDownloadFirmware = pref[SettingsKeys.AUTO_DOWNLOAD_FIRMWARE] ?: true
            )
        }
    }
}

/*
 * Connects the domain AppSettings to SettingsStorage and converts between them in both directions.
 * saveSettings returns what storage gives back after saving, not the argument. getSettings maps
 * each value the storage flow emits, so collectors see every stored change as AppSettings.
 */
package com.velmevo.configurator.data.repositoryImpl.appSettings

import com.velmevo.configurator.data.storage.extentions.toAppSettings
import com.velmevo.configurator.data.storage.extentions.toSettings
import com.velmevo.configurator.data.storage.repository.SettingsStorage
import com.velmevo.configurator.domain.models.AppSettings
import com.velmevo.configurator.domain.repository.appSettings.AppSettingsRepository

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class AppSettingsImpl @Inject constructor(
    private val settingsStorage: SettingsStorage
) : AppSettingsRepository {
    override suspend fun saveSettings(newSettings: AppSettings): AppSettings {
        return settingsStorage.save(newSettings.toSettings()).toAppSettings()
    }

    override fun getSettings(): Flow<AppSettings> {
        return settingsStorage.get().map { it.toAppSettings() }
    }
}

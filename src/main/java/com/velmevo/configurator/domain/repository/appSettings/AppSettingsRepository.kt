/*
 * Declares settings storage: a Flow of AppSettings for reading, and a suspending save that returns
 * AppSettings.
 */
package com.velmevo.configurator.domain.repository.appSettings

import com.velmevo.configurator.domain.models.AppSettings
import kotlinx.coroutines.flow.Flow

interface AppSettingsRepository {
    fun getSettings(): Flow<AppSettings>
    suspend fun saveSettings(newSettings: AppSettings): AppSettings
}

/*
 * Storage contract in which save returns a Settings result and get exposes settings as a Flow.
 */
package com.velmevo.configurator.data.storage.repository

import com.velmevo.configurator.data.storage.models.Settings
import kotlinx.coroutines.flow.Flow

interface SettingsStorage {
    suspend fun save(settings: Settings): Settings
    fun get(): Flow<Settings>
}

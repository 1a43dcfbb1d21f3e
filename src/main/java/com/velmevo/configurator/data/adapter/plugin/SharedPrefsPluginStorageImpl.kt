package com.velmevo.configurator.data.adapter.plugin

import android.content.Context
import android.content.SharedPreferences

import com.velmevo.configurator.domain.repository.adapter.plugin.PluginStorageRepository

/**
 * Хранилище пар ключ-значение для плагина. Каждый плагин — своё логическое SharedPreferences,
 * имя файла = "plugin_storage_$pluginId".
 */

class SharedPrefsPluginStorageImpl(
    private val context: Context
) : PluginStorageRepository {

    // Имя файла prefs плагина — изоляция от других плагинов через отдельный SharedPreferences.
    private fun prefs(pluginId: String): SharedPreferences =
        context.getSharedPreferences("plugin_storage_$pluginId", Context.MODE_PRIVATE)

    override suspend fun get(
        pluginId: String,
        key: String
    ): Result<String?> = runCatching {
        // A missing key gives a successful Result holding null, not a failure.
        prefs(pluginId).getString(key, null)
    }

    override suspend fun set(
        pluginId: String,
        key: String,
        value: String
    ): Result<Unit> = runCatching {
        // apply() writes to disk asynchronously. Success means the in-memory change is made, not
        // that it has been persisted.
        prefs(pluginId).edit().putString(key, value).apply()
    }

    override suspend fun delete(pluginId: String, key: String): Result<Unit> = runCatching {
        prefs(pluginId).edit().remove(key).apply()
    }
}

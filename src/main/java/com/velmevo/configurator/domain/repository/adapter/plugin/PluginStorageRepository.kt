package com.velmevo.configurator.domain.repository.adapter.plugin

/**
 * Набор методов для работы с хранилищем данных
 * плагинов
 */
interface PluginStorageRepository {
    suspend fun set(pluginId: String, key: String, value: String): Result<Unit>

    /**
     * Every key is addressed together with pluginId. A missing key gives null; failures come back
     * through Result.
     */
    suspend fun get(pluginId: String,  key: String): Result<String?>

    suspend fun delete(pluginId: String, key: String): Result<Unit>
}

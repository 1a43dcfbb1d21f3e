package com.velmevo.configurator.domain.repository

/**
 * Хранилище паролей устройств по ключу.
 */
interface DevicePasswordStorage {
    /**
     * The result is nullable, so callers must handle a key with nothing stored.
     */
    suspend fun get(key: String): String?
    suspend fun save(key: String, password: String)
    suspend fun forget(key: String)
}

package com.velmevo.configurator.domain.repository

import com.velmevo.configurator.domain.model.device.LastDevice
import kotlinx.coroutines.flow.Flow

/**
 * Инфо о последнем подключённом устройстве.
 */
interface LastDeviceStorage {
    /** Last remembered device, or `null` if none has been remembered yet. */
    fun get(): Flow<LastDevice?>

    /** Remember (or overwrite) the last device. */
    suspend fun remember(device: LastDevice)
}

/*
 * Declares BLE scanning: suspending start and stop calls, with found devices observed as a Flow of
 * lists.
 */
package com.velmevo.configurator.domain.repository.ble

import com.velmevo.configurator.domain.models.BleDevice
import kotlinx.coroutines.flow.Flow

interface BleScanRepository {
    fun observeScanResults(): Flow<List<BleDevice>>
    suspend fun startScan()
    suspend fun stopScan()
}

/*
 * Declares Bluetooth state as a StateFlow, with calls to start and stop monitoring it.
 */
package com.velmevo.configurator.domain.repository.receivers

import com.velmevo.configurator.domain.models.BluetoothState

import kotlinx.coroutines.flow.StateFlow

interface BluetoothMonitorRepository {
    val bluetoothState: StateFlow<BluetoothState>

    fun startMonitoring()
    fun stopMonitoring()
}

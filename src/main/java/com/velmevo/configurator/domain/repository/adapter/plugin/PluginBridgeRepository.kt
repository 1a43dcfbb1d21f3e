/*
 * Declares the plugin-facing connection bridge: connection state as a StateFlow, device events as
 * a SharedFlow, current connection info, and text commands whose reply or failure is wrapped in
 * Result.
 */
package com.velmevo.configurator.domain.repository.adapter.plugin

import com.velmevo.configurator.domain.model.plugin.PluginDeviceConnection
import com.velmevo.configurator.domain.models.ConnectionState
import com.velmevo.configurator.domain.models.device.DeviceEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

interface PluginBridgeRepository {
    fun startObserveAppState(scope: CoroutineScope)

    fun connectionInfo(): PluginDeviceConnection?
    fun observeState(): StateFlow<ConnectionState>
    fun observeEvents(): SharedFlow<DeviceEvent>

    /**
     * timeout defaults to 5000 when a caller omits it.
     */
    suspend fun sendCommand(command: String, timeout: Long = 5000L): Result<String>
}

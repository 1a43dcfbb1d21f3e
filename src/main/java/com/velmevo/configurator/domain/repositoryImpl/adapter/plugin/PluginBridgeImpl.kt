/*
 * Turns the connection manager and app state into the plugin-facing device bridge. Nothing reaches
 * observeEvents until startObserveAppState has been given a scope. It starts two collectors: one
 * maps app-state changes to Connected/Disconnected events and stamps connectedAt, and the other
 * forwards incoming frames while a connection is up. Commands and connection state go straight to
 * the connection manager. connectionInfo builds a snapshot on demand from the current app state,
 * the connection type and the dev-spec traits, so it needs no state of its own beyond connectedAt.
 */
package com.velmevo.configurator.domain.repositoryImpl.adapter.plugin

import com.velmevo.configurator.domain.model.plugin.DeviceFamily
import com.velmevo.configurator.domain.model.plugin.PluginDeviceCapabilities
import com.velmevo.configurator.domain.model.plugin.PluginDeviceConnection
import com.velmevo.configurator.domain.model.plugin.PluginTransportType
import com.velmevo.configurator.domain.models.ConnectionState
import com.velmevo.configurator.domain.models.ConnectionType
import com.velmevo.configurator.domain.models.device.DeviceEvent
import com.velmevo.configurator.domain.repository.AppStateRepository
import com.velmevo.configurator.domain.repository.adapter.plugin.DevSpecPluginBridgeRepository
import com.velmevo.configurator.domain.repository.adapter.plugin.PluginBridgeRepository
import com.velmevo.configurator.domain.repository.connection.ConnectionManagerRepository

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class PluginBridgeImpl
    @Inject
    constructor(
        private val connectionManager: ConnectionManagerRepository,
        private val appStateRepository: AppStateRepository,
        private val devSpec: DevSpecPluginBridgeRepository,
    ) : PluginBridgeRepository {
        // replay = 1 gives late subscribers the latest event. The extra 64-slot buffer keeps emit
        // from suspending the app-state collector when consumers are slow.
        private val _events = MutableSharedFlow<DeviceEvent>(replay = 1, extraBufferCapacity = 64)

        // Written by the app-state collector and read by connectionInfo, possibly on another
        // thread. It stays 0 until the first connect and is not cleared on disconnect.
        @Volatile private var connectedAt: Long = 0L

        // Each call launches two more collectors in the given scope, and they run until that scope
        // is cancelled.
        override fun startObserveAppState(scope: CoroutineScope) {
            scope.launch {
                // Because the pair is deduplicated, a repeated CONNECTED with equal info emits
                // nothing. A new deviceInfo while CONNECTED emits another Connected and restamps
                // connectedAt. States other than the three handled below emit nothing.
                appStateRepository.state.map { it.connectionState to it.deviceInfo }.distinctUntilChanged().collect { (state, info) ->
                    when {
                        // CONNECTED with null info is skipped, but the Connected event still fires
                        // once info arrives, because the pair then changes.
                        state == ConnectionState.CONNECTED && info != null -> {
                            connectedAt = System.currentTimeMillis()
                            _events.emit(DeviceEvent.Connected(info))
                        }
                        state == ConnectionState.DISCONNECTED || state == ConnectionState.ERROR -> _events.emit(DeviceEvent.Disconnected)
                    }
                }
            }
            // Входящие кадры текущей сессии уходят плагинам как device:on-data:frame; подписка
            // заново берётся на каждое подключение.
            scope.launch {
                // collectLatest cancels the inner observeIncoming collection as soon as the state
                // changes, so frames stop being forwarded the moment the connection leaves
                // CONNECTED.
                connectionManager.observeConnectionState().collectLatest { state ->
                    if (state == ConnectionState.CONNECTED) {
                        connectionManager.observeIncoming().collect { _events.emit(DeviceEvent.DataReceived(DATA_EVENT, it)) }
                    }
                }
            }
        }

        override suspend fun sendCommand(
            command: String,
            timeout: Long,
        ): Result<String> = connectionManager.sendCommand(command, timeout)

        override fun observeState(): StateFlow<ConnectionState> = connectionManager.observeConnectionState()

        override fun observeEvents(): SharedFlow<DeviceEvent> = _events

        // Returns null if app state has no deviceInfo or the transport cannot be mapped, for
        // example when connectionType is NONE. deviceId falls back to the transport's value when
        // the manager has no current id. A blank IMEI becomes null.
        override fun connectionInfo(): PluginDeviceConnection? {
            val info = appStateRepository.state.value.deviceInfo ?: return null
            val transport = transportType() ?: return null

            return PluginDeviceConnection(
                deviceId = connectionManager.currentDeviceId ?: transport.value,
                transportType = transport,
                connectedAt = connectedAt,
                capabilities =
                    PluginDeviceCapabilities(
                        firmwareVersion = info.softVersion.orEmpty(),
                        hardwareVersion = info.hardVersion.orEmpty(),
                        features = devSpec.getTraits(),
                    ),
                family = DeviceFamily.VELMEVO,
                imei = info.imei?.takeIf { it.isNotBlank() },
            )
        }

        // USB and TCP both report SERIAL to plugins. A null connectionType returns null before the
        // when is evaluated.
        private fun transportType(): PluginTransportType? =
            when (connectionManager.connectionType ?: return null) {
                ConnectionType.USB, ConnectionType.TCP -> PluginTransportType.SERIAL
                ConnectionType.BLE -> PluginTransportType.BLE
                ConnectionType.REMOTE -> PluginTransportType.REMOTE
                ConnectionType.NONE -> null
            }

        private companion object {
            /** Имя события данных: канал `device:on-data:frame`. */
            const val DATA_EVENT = "frame"
        }
    }

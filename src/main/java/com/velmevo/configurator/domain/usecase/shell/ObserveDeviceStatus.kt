/*
 * Merges the app state with any pending reconnection request into one stream of DeviceStatus
 * values for display. combine emits only once both sources have a value, then again whenever
 * either changes. A non-null request is shown as a reconnecting status; otherwise the app state is
 * mapped to its phase, name, transport, IMEI and unit name. distinctUntilChanged drops emissions
 * equal to the previous status.
 */
package com.velmevo.configurator.domain.usecase.shell

import com.velmevo.configurator.domain.model.connection.ConnectionRequest
import com.velmevo.configurator.domain.model.shell.DeviceStatus
import com.velmevo.configurator.domain.model.shell.DeviceStatusPhase
import com.velmevo.configurator.domain.models.AppState
import com.velmevo.configurator.domain.models.ConnectionState
import com.velmevo.configurator.domain.models.ConnectionType
import com.velmevo.configurator.domain.repository.AppStateRepository
import com.velmevo.configurator.domain.usecase.connection.ReconnectAfterLinkLoss
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

class ObserveDeviceStatus(
    private val appState: AppStateRepository,
    private val reconnecting: StateFlow<ConnectionRequest?>,
) {
    /**
     * Injection goes through this constructor, which takes its request stream from
     * ReconnectAfterLinkLoss.state.
     */
    @Inject constructor(appState: AppStateRepository, reconnect: ReconnectAfterLinkLoss) :
        this(appState, reconnect.state)

    operator fun invoke(): Flow<DeviceStatus> =
        combine(appState.state, reconnecting) { state, request ->
            // A pending reconnection takes precedence over the current app state.
            request?.let { reconnectingStatus(it) } ?: state.toDeviceStatus()
        }.distinctUntilChanged()
}

/**
 * Only the transport is taken from the request; name and IMEI stay null while reconnecting.
 */
private fun reconnectingStatus(request: ConnectionRequest): DeviceStatus =
    DeviceStatus(
        phase = DeviceStatusPhase.RECONNECTING,
        name = null,
        transport = request.type,
        imei = null,
    )

/**
 * Name, IMEI and unit name are filled only in the CONNECTED phase, and blank strings count as
 * missing.
 */
private fun AppState.toDeviceStatus(): DeviceStatus {
    val phase = connectionState.toPhase()
    val connected = phase == DeviceStatusPhase.CONNECTED
    return DeviceStatus(
        phase = phase,
        name =
            if (connected) {
                // Falls back from the marketing name to the internal name, so a blank marketing
                // name with internal name "X1" yields "X1".
                deviceInfo?.marketingName?.ifBlank { null } ?: deviceInfo?.internalName?.ifBlank { null }
            } else {
                null
            },
        transport = connectionType?.takeIf { it != ConnectionType.NONE },
        imei = deviceInfo?.imei?.ifBlank { null }?.takeIf { connected },
        unitName = unitName?.ifBlank { null }?.takeIf { connected },
    )
}

/**
 * All waiting and connecting states share one CONNECTING phase; as an exhaustive expression over
 * the enum, a new ConnectionState value will not compile until it is mapped here.
 */
private fun ConnectionState.toPhase(): DeviceStatusPhase = when (this) {
    ConnectionState.DISCONNECTED -> DeviceStatusPhase.NONE
    ConnectionState.CONNECTING,
    ConnectionState.WAITING_FOR_USER_ACTION,
    ConnectionState.WAIT_REGIME,
    ConnectionState.WAIT_REGIME_CONFIRM,
    ConnectionState.WAIT_XYZ,
    ConnectionState.WAIT_PIN,
    -> DeviceStatusPhase.CONNECTING
    ConnectionState.CONNECTED -> DeviceStatusPhase.CONNECTED
    ConnectionState.ERROR -> DeviceStatusPhase.ERROR
}

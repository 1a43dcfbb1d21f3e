package com.velmevo.configurator.data.adapter.chat

import com.velmevo.configurator.domain.model.chat.DeviceSnapshot
import com.velmevo.configurator.domain.model.chat.TransportCapabilities
import com.velmevo.configurator.domain.models.AppState
import com.velmevo.configurator.domain.models.ConnectionState
import com.velmevo.configurator.domain.models.ConnectionType
import com.velmevo.configurator.domain.port.device.DeviceState
import com.velmevo.configurator.domain.repository.AppStateRepository

/**
 * Real [DeviceState] over the app-wide [AppStateRepository]: a snapshot built from whatever the host
 * app has actually connected ([AppState.deviceInfo] / [AppState.connectionType] /
 * [AppState.connectionState]). Read-only — this only OBSERVES the connection.
 *
 * With no device connected it reports [DeviceSnapshot.DISCONNECTED]. While connected, the model comes from
 * `deviceInfo.marketingName` (falling back to `internalName`), the transport from `connectionType` and the
 * firmware from `deviceInfo.softVersion`; any of these that is missing, blank or `NONE` is reported as null.
 */
class AppStateDeviceState(private val appState: AppStateRepository) : DeviceState {

  /**
   * Reads the repository's current state on every call; nothing is cached, so each call reflects
   * the latest connection.
   */
  override fun snapshot(): DeviceSnapshot {
    // Read the state once so every field below comes from the same state value.
    val s: AppState = appState.state.value
    val device = s.deviceInfo

    // Not connected → just that.
    if (s.connectionState != ConnectionState.CONNECTED) return DeviceSnapshot.DISCONNECTED

    // Blank names/versions and a NONE transport count as unknown.
    val name = device?.marketingName?.takeIf { it.isNotBlank() }
      ?: device?.internalName?.takeIf { it.isNotBlank() }
    // A NONE transport becomes null, so the capabilities below are derived from null rather than
    // from NONE.
    val transport = s.connectionType?.takeIf { it != ConnectionType.NONE }
    val firmware = device?.softVersion?.takeIf { it.isNotBlank() }

    // hardGenSo and bootGenSo are passed through as they are, without the blank filtering applied
    // to the other fields.
    return DeviceSnapshot(
      connected = true,
      name = name,
      transport = transport,
      firmware = firmware,
      hardGeneration = device?.hardGenSo,
      bootGeneration = device?.bootGenSo,
      capabilities = TransportCapabilities.of(transport),
    )
  }
}

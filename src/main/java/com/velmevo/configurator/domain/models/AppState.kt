/*
 * Holds the app state, which starts disconnected with no connection type, device info, config or
 * unit name.
 */
package com.velmevo.configurator.domain.models

data class AppState(
    val connectionState: ConnectionState = ConnectionState.DISCONNECTED,
    val connectionType: ConnectionType? = null,
    val deviceInfo: DeviceInfo? = null,
    val config: FilteredXmlConfig? = null,
    val unitName: String? = null
)

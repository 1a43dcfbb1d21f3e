package com.velmevo.configurator.domain.model.shell

import com.velmevo.configurator.domain.models.ConnectionType

/**
 * Unlike unitName, name, transport and imei have no default and must always be passed.
 */
data class DeviceStatus(
    val phase: DeviceStatusPhase,
    val name: String?,
    val transport: ConnectionType?,
    val imei: String?,
    /** Human-readable unit name, `null` if not set. */
    val unitName: String? = null,
)

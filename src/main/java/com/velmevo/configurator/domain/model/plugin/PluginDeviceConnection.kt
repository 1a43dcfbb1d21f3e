/*
 * Records one device connection: its id, transport, connection time, capabilities, family and
 * optional IMEI.
 */
package com.velmevo.configurator.domain.model.plugin

data class PluginDeviceConnection(
    val deviceId: String,
    val transportType: PluginTransportType,
    val connectedAt: Long,
    val capabilities: PluginDeviceCapabilities,
    val family: DeviceFamily,
    val imei: String? = null,
)

/*
 * Describes a device's firmware, hardware, features and supported commands, which default to
 * empty.
 */
package com.velmevo.configurator.domain.model.plugin

data class PluginDeviceCapabilities(
    val firmwareVersion: String,
    val hardwareVersion: String,
    val features: List<String>,
    val supportedCommands: List<String> = emptyList(),
)

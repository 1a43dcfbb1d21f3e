/*
 * Holds one plugin's configuration: its id, optional icon and slot, and enabled flag.
 */
package com.velmevo.configurator.domain.model.plugin

data class PluginConfigEntry(
    val id: String,
    val icon: String?,
    val slot: String?,
    val enabled: Boolean,
)

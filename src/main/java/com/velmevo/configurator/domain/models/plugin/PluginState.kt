/*
 * Pairs a plugin manifest with its active flag, inactive by default.
 */
package com.velmevo.configurator.domain.models.plugin

data class PluginState(
    val manifest: PluginManifest,
    val isActive: Boolean = false,
)

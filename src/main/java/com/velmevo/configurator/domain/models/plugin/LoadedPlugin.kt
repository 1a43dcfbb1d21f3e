/*
 * Holds the manifest of a plugin that has been loaded.
 */
package com.velmevo.configurator.domain.models.plugin

data class LoadedPlugin(
    val manifest: PluginManifest,
)

/*
 * Plugin descriptor: id, name, version and entry are required; description, permissions, menu,
 * slot and requirements are optional.
 */
package com.velmevo.configurator.domain.models.plugin

data class PluginManifest(
    val id: String,
    val name: String,
    val version: String,
    val entry: String,
    val description: String? = null,
    val permissions: List<Permission> = emptyList(),
    val menu: MenuConfig? = null,
    val slot: String? = null,
    val requires: PluginRequires? = null
)

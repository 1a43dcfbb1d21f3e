package com.velmevo.configurator.domain.model.plugin

/** Plugin-supplied badge text with its display variant. */
data class PluginBadge(
    val text: String,
    val variant: BadgeVariant,
)

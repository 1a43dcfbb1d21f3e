package com.velmevo.configurator.domain.model.contract

import com.velmevo.configurator.domain.models.plugin.Permission

/**
 * Идентификатор плагина и набор его разрешений ([Permission]).
 */
data class PluginCallContext(
    val pluginId: String,
    val permissions: Set<Permission>,
)

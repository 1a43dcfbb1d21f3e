package com.velmevo.configurator.plugin

import kotlinx.coroutines.flow.SharedFlow

/**
 * Источник сигналов о готовности плагина: поток эмитит идентификатор плагина.
 */
interface PluginReadySource {
    /**
     * Being a SharedFlow, late collectors may miss readiness emitted before subscribing.
     */
    val pluginReady: SharedFlow<String>
}

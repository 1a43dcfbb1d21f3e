package com.velmevo.configurator.domain.models.plugin

/**
 * Lifecycle events of a plugin.
 *
 * - [Activated] — the plugin became active.
 * - [Deactivated] — the plugin was deactivated.
 */
sealed interface PluginLifecycleEvent {
    /**
     * Events carry only the plugin id, not its manifest or state.
     */
    data class Activated(val pluginId: String) : PluginLifecycleEvent
    data class Deactivated(val pluginId: String) : PluginLifecycleEvent
}

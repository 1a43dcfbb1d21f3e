/*
 * Models a navigation entry as either a plugin's own entry or a configured slot, each giving a
 * key, icon, order and owning plugin id.
 */
package com.velmevo.configurator.domain.model.plugin

import com.velmevo.configurator.domain.models.plugin.PluginManifest

/** Sealed: every variant declares its own key. */
sealed interface NavEntry {
    val key: String
    val icon: String?
    val order: Int
    /** Plugin id owning the entry, or null if there is none. */
    val pluginId: String?

    data class Plugin(
        val manifest: PluginManifest,
        override val icon: String?,
        override val order: Int,
    ) : NavEntry {
        // Key and pluginId both come from manifest.id.
        override val key: String get() = manifest.id
        override val pluginId: String get() = manifest.id
    }

    data class Slot(
        val definition: SlotDefinition,
        val resolved: PluginManifest?,
        val unresolvedReason: SlotUnresolvedReason?,
    ) : NavEntry {
        /**
         * Slot id "main" gives key "slot:main", unlike Plugin entries, whose key is the bare
         * manifest id.
         */
        override val key: String get() = "slot:${definition.id}"
        override val icon: String? get() = definition.icon
        override val order: Int get() = definition.order
        /**
         * Null while the slot has no resolved manifest.
         */
        override val pluginId: String? get() = resolved?.id
    }
}

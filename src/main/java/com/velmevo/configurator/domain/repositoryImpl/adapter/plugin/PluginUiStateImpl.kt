/*
 * Keeps one badge per plugin id in a single map exposed as a read-only StateFlow. Every change
 * goes through setBadge, which swaps in a new map so collectors see each update.
 */
package com.velmevo.configurator.domain.repositoryImpl.adapter.plugin

import com.velmevo.configurator.domain.model.plugin.PluginBadge
import com.velmevo.configurator.domain.port.plugin.PluginUiState

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

@Singleton
class PluginUiStateImpl
    @Inject
    constructor() : PluginUiState {
        private val _badges = MutableStateFlow<Map<String, PluginBadge>>(emptyMap())
        override val badges: StateFlow<Map<String, PluginBadge>> = _badges.asStateFlow()

        // A null badge, or one whose text is blank, removes the plugin's entry, and removing an
        // absent id leaves the map equal. update retries on concurrent writes, so simultaneous
        // calls for different plugins don't lose entries.
        override fun setBadge(pluginId: String, badge: PluginBadge?) {
            _badges.update { current ->
                if (badge == null || badge.text.isBlank()) current - pluginId else current + (pluginId to badge)
            }
        }
    }

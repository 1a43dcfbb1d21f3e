package com.velmevo.configurator.domain.port.plugin

import com.velmevo.configurator.domain.model.plugin.PluginBadge
import kotlinx.coroutines.flow.StateFlow

/**
 * Единое хранилище значков модулей для индикации в общем баре навигации.
 */
interface PluginUiState {

    /** текущий значок для каждого модуля по его идентификатору */
    val badges: StateFlow<Map<String, PluginBadge>>

    /**
     * badges is a map keyed by plugin id, so it holds at most one badge per plugin.
     */
    fun setBadge(pluginId: String, badge: PluginBadge?)
}

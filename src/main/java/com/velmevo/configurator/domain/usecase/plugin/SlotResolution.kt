package com.velmevo.configurator.domain.usecase.plugin

import com.velmevo.configurator.domain.model.plugin.SlotUnresolvedReason
import com.velmevo.configurator.domain.models.plugin.PluginManifest

/**
 * Результат выбора реализации слота: либо плагин, готовый к работе, либо причина,
 * по которой ни один зарегистрированный плагин для слота не подошёл.
 */
sealed interface SlotResolution {

    /**
     * Holds the single plugin that passed both the family check and the script-flag check.
     */
    data class Resolved(val manifest: PluginManifest) : SlotResolution

    /**
     * Carries why no single plugin was chosen.
     */
    data class Unresolved(val reason: SlotUnresolvedReason) : SlotResolution
}

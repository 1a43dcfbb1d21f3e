package com.velmevo.configurator.domain.model.plugin

/** Конфигурация плагинов: записи плагинов и определения слотов. */
data class PluginsConfig(
    val plugins: List<PluginConfigEntry>,
    val slots: List<SlotDefinition>,
) {
    companion object {
        /**
         * Any config with both lists empty equals this, by data class equality.
         */
        val EMPTY = PluginsConfig(plugins = emptyList(), slots = emptyList())
    }
}

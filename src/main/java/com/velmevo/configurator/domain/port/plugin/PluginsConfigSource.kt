package com.velmevo.configurator.domain.port.plugin

import com.velmevo.configurator.domain.model.plugin.PluginsConfig

/** поставщик описания определенного набора плагинов. */

fun interface PluginsConfigSource {
    /**
     * As a fun interface, a lambda returning PluginsConfig can implement it.
     */
    fun load(): PluginsConfig
}

package com.velmevo.configurator.domain.port.contract

/**
 * Источник каталога команд в виде сырой map-структуры.
 */
interface CommandCatalogSource {

    /**
     * Raw untyped map, so callers must check each value's type before use.
     */
    fun catalog(): Map<String, Any?>
}

package com.velmevo.configurator.domain.port.commands

import com.velmevo.configurator.domain.model.chat.CatalogCommand

/**
 * Domain port: каталог команд PLATFORM для chat panel и LLM context.
 */
interface CommandCatalog {

    /** LLM-visible команды. */
    fun visibleCommands(): List<CatalogCommand>
}

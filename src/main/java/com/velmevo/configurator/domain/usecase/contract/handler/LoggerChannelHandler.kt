package com.velmevo.configurator.domain.usecase.contract.handler

import com.velmevo.configurator.domain.port.contract.ChannelHandler
import com.velmevo.configurator.domain.port.contract.ContractOperationHandler
import com.velmevo.configurator.domain.repository.LoggerRepository
import javax.inject.Inject

/** `logger.*` channel — relays plugin log lines to the app logger, tagged with the plugin id. */
class LoggerChannelHandler @Inject constructor(private val log: LoggerRepository) : ChannelHandler {

    override val namespace = "logger"

    /**
     * One handler serves all four levels, so the level name is not recorded.
     */
    private val write = ContractOperationHandler { args, context ->
        // Every level is written at info level: the message followed by the optional second argument.
        val message = args.getStringOrNull(0).orEmpty()
        // The space is added only when a second argument exists. For example, ("boot", 3) logs
        // "boot 3".
        val params = args.getAnyOrNull(1)?.let { " $it" }.orEmpty()
        log.i("Plugin[${context.pluginId}]", message + params)
        // Logging returns null to the caller.
        null
    }

    override val operations: Map<String, ContractOperationHandler> = mapOf(
        "debug" to write,
        "info" to write,
        "warn" to write,
        "error" to write,
    )
}

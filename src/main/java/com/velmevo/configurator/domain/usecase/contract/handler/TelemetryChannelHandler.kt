/*
 * Answers the plugin contract's telemetry namespace with one capture operation, which writes the
 * plugin id and the first argument to the debug log and returns null; nothing is sent anywhere.
 */
package com.velmevo.configurator.domain.usecase.contract.handler

import com.velmevo.configurator.domain.model.contract.PluginCallContext
import com.velmevo.configurator.domain.port.contract.ChannelHandler
import com.velmevo.configurator.domain.port.contract.ContractOperationHandler
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.gson.PluginArgs
import javax.inject.Inject

/**
 * Обработчик namespace `telemetry` контракта плагина. На Android это заглушка: телеметрия
 * (`capture`) только логируется и никуда не отправляется.
 */
class TelemetryChannelHandler @Inject constructor(
    private val log: LoggerRepository,
) : ChannelHandler {

    override val namespace: String = "telemetry"

    override val operations: Map<String, ContractOperationHandler> = mapOf(
        "capture" to ContractOperationHandler { args, context ->
            log.d(TAG, "${context.pluginId}: ${args.getStringOrNull(0).orEmpty()} (не отправлено: телеметрии на Android нет)")
            // Returning null gives the caller no result value; a missing first argument is logged
            // as an empty string.
            null
        },
    )

    private companion object {
        const val TAG = "Telemetry"
    }
}

package com.velmevo.configurator.domain.usecase.contract.handler

import com.velmevo.configurator.domain.model.contract.PluginCallContext
import com.velmevo.configurator.domain.port.contract.ContractOperationHandler
import com.velmevo.configurator.domain.repository.gson.PluginArgs

/**
 * `firmware.prefetch(version, target?)`: докачивает версию в кэш, если её там ещё нет.
 * Возвращает true, когда версия лежит в кэше.
 */
class PrefetchOperation(private val handler: FirmwareChannelHandler) : ContractOperationHandler {

    override suspend fun invoke(args: PluginArgs, context: PluginCallContext): Any? {
        val version = args.getString(0)
        val target = handler.target(args.getStringOrNull(1))
        if (version in handler.store.cached(target)) return true
        return handler.download(version, target) != null
    }
}

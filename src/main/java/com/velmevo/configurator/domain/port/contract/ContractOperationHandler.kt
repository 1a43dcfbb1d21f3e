package com.velmevo.configurator.domain.port.contract

import com.velmevo.configurator.domain.model.contract.PluginCallContext
import com.velmevo.configurator.domain.repository.gson.PluginArgs
import java.io.IOException

/**
 * Тонкий domain-port: обработчик одной операции контракта.
 */
fun interface ContractOperationHandler {

    /**
     * @param args аргументы вызова операции.
     * @param context контекст вызова.
     */
    @Throws(IOException::class)
    suspend fun invoke(args: PluginArgs, context: PluginCallContext): Any?
}

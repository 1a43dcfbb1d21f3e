package com.velmevo.configurator.domain.usecase.contract.handler

import com.velmevo.configurator.domain.port.contract.ChannelHandler
import com.velmevo.configurator.domain.port.contract.ContractOperationHandler
import javax.inject.Inject

/**
 * Compiler handler — заглушка (каркас). Операций нет: используется
 * общий пустой [NO_OPERATIONS].
 */
class CompilerChannelHandler @Inject constructor() : ChannelHandler {
    override val namespace = "compiler"

    /**
     * This is a shared empty map, so this namespace exposes no operation names at all, unlike
     * chat, whose stub names exist.
     */
    override val operations: Map<String, ContractOperationHandler> = NO_OPERATIONS
}

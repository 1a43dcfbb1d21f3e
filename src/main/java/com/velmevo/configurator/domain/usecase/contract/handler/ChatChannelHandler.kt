/*
 * Exposes a chat channel whose four operations each ignore both lambda parameters and return null.
 * Every call therefore yields no value and changes no state.
 */
package com.velmevo.configurator.domain.usecase.contract.handler

import com.velmevo.configurator.domain.port.contract.ChannelHandler
import com.velmevo.configurator.domain.port.contract.ContractOperationHandler
import javax.inject.Inject

/**
 * Chat handler — заглушка. Все операции возвращают `null`
 * без побочных эффектов.
 */
class ChatChannelHandler @Inject constructor() : ChannelHandler {
    override val namespace = "chat"
    /**
     * Keys are the operation names within the chat namespace, and each value is a two-parameter
     * lambda that discards both inputs.
     */
    override val operations: Map<String, ContractOperationHandler> = mapOf(
        "registerContext" to ContractOperationHandler { _, _ -> null },
        "unregisterContext" to ContractOperationHandler { _, _ -> null },
        "updateUIContext" to ContractOperationHandler { _, _ -> null },
        "sendToolResult" to ContractOperationHandler { _, _ -> null },
    )
}

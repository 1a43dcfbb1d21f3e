package com.velmevo.configurator.domain.usecase.contract.handler

import com.velmevo.configurator.domain.port.contract.ChannelHandler
import com.velmevo.configurator.domain.port.contract.ContractOperationHandler
import javax.inject.Inject

/** `ipc.*` channel — the host implements no operations on it. */
class IpcChannelHandler @Inject constructor() : ChannelHandler {

    override val namespace = "ipc"

    /**
     * The `ipc` namespace is still declared, but its operation map is empty.
     */
    override val operations: Map<String, ContractOperationHandler> = NO_OPERATIONS
}

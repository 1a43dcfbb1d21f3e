/*
 * Shared empty operation map for channels that expose no operations.
 */
package com.velmevo.configurator.domain.usecase.contract.handler

import com.velmevo.configurator.domain.port.contract.ContractOperationHandler

internal val NO_OPERATIONS: Map<String, ContractOperationHandler> = emptyMap()

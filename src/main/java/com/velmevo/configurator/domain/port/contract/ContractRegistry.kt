/*
 * Registry of contract operations with a version string; lookups by id or channel return null when
 * nothing matches.
 */
package com.velmevo.configurator.domain.port.contract

import com.velmevo.configurator.domain.model.contract.ContractOperation

interface ContractRegistry {

    val contractVersion: String

    val operations: List<ContractOperation>
    fun byId(operationId: String): ContractOperation?
    fun byChannel(channel: String): ContractOperation?
}

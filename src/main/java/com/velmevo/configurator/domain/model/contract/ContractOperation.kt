package com.velmevo.configurator.domain.model.contract

import com.velmevo.configurator.domain.models.plugin.Permission

/**
 * One concrete operation within a namespace, identified by `operationId`.
 */
data class ContractOperation(
    val operationId: String,
    val namespace: String,
    val method: String,
    val kind: OperationKind,
    val channel: String,
    val transport: OperationTransport,
    val permission: Permission?,
    val senderBound: Boolean,
)

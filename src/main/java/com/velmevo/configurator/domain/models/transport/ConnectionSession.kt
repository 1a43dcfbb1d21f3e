/*
 * Groups the three transport repositories with the ConnectionRequest they serve, so one value
 * carries everything a connection works with.
 */
package com.velmevo.configurator.domain.models.transport

import com.velmevo.configurator.domain.model.connection.ConnectionRequest
import com.velmevo.configurator.domain.repository.transport.CommandQueueRepository
import com.velmevo.configurator.domain.repository.transport.CommandTransportRepository
import com.velmevo.configurator.domain.repository.transport.TransportRepository

/**
 * As a data class, its equality, hashCode and copy cover all four fields, including the request.
 */
data class ConnectionSession(
    val transport: TransportRepository,
    val commandTransport: CommandTransportRepository,
    val commandQueue: CommandQueueRepository,
    val request: ConnectionRequest
)

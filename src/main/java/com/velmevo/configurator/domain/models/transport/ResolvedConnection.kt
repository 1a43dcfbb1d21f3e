/*
 * Holds the same three transport repositories as ConnectionSession, but without a
 * ConnectionRequest.
 */
package com.velmevo.configurator.domain.models.transport

import com.velmevo.configurator.domain.repository.transport.CommandQueueRepository
import com.velmevo.configurator.domain.repository.transport.CommandTransportRepository
import com.velmevo.configurator.domain.repository.transport.TransportRepository

/**
 * Data-class equality compares all three repositories with their own equals.
 */
data class ResolvedConnection(
    val transport: TransportRepository,
    val commandTransport: CommandTransportRepository,
    val commandQueue: CommandQueueRepository,
)

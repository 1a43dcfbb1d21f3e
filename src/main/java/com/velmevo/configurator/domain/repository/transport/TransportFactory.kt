/*
 * Declares suspending resolution of a ConnectionRequest into a ResolvedConnection that a
 * connection can use.
 */
package com.velmevo.configurator.domain.repository.transport

import com.velmevo.configurator.domain.model.connection.ConnectionRequest
import com.velmevo.configurator.domain.models.transport.ResolvedConnection

interface TransportFactory {
    suspend fun resolve(request: ConnectionRequest): ResolvedConnection
}

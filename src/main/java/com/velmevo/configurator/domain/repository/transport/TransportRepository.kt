/*
 * Declares a byte-level connection: connect with a ConnectionRequest, send bytes, receive them on
 * dataFlow, watch TransportState on a StateFlow, and disconnect or dispose.
 */
package com.velmevo.configurator.domain.repository.transport

import com.velmevo.configurator.domain.model.connection.ConnectionRequest
import com.velmevo.configurator.domain.models.transport.TransportState

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

interface TransportRepository {

    val state: StateFlow<TransportState>

    val dataFlow: SharedFlow<ByteArray>

    suspend fun connect(request: ConnectionRequest)

    suspend fun disconnect()

    suspend fun send(data: ByteArray)

    fun dispose()
}

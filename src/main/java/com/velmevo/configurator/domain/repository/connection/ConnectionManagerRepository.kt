/*
 * Declares the device connection manager: switching to a requested connection, disconnecting, and
 * sending text commands, each returning Result. It also lets callers observe connection state,
 * incoming text and link loss. exclusive runs a block against the command queue's Exchange and
 * returns its value in Result.
 */
package com.velmevo.configurator.domain.repository.connection

import com.velmevo.configurator.domain.model.connection.ConnectionRequest
import com.velmevo.configurator.domain.models.ConnectionState
import com.velmevo.configurator.domain.models.ConnectionType
import com.velmevo.configurator.domain.models.transport.LinkLoss
import com.velmevo.configurator.domain.repository.transport.CommandQueueRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow

interface ConnectionManagerRepository {

    /**
     * A StateFlow always holds a value, so a new collector first gets the current state.
     */
    fun observeConnectionState(): StateFlow<ConnectionState>

    /**
     * Номер сессии подключения.
     */
    val connectionEpoch: Long get() = 0L

    /**
     * Flow, эмитит [LinkLoss], когда транспорт
     * потерял физическое соединение.
     */
    fun observeLinkLoss(): Flow<LinkLoss> = emptyFlow()

    val isConnected: Boolean

    suspend fun switchConnection(request: ConnectionRequest): Result<Unit>

    /**
     * If omitted, responseFilter is a predicate that returns true for every string, and timeout is
     * 5000.
     */
    suspend fun sendCommand(
        command: String,
        timeout: Long = 5000,
        responseFilter: (String) -> Boolean = { true }
    ): Result<String>

    suspend fun disconnect(): Result<Unit>

    fun observeIncoming(): Flow<String>


    fun setState(state: ConnectionState)



    val connectionType: ConnectionType?

    val currentDeviceId: String?

    /**
     * Выполняет блок операций с коммуникационной линией эксклюзивно.
     */
    suspend fun <T> exclusive(
        block: suspend CommandQueueRepository.Exchange.() -> T
    ): Result<T>
}

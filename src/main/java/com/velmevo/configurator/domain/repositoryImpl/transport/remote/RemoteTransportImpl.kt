/*
 * Implements the transport contract for a remote connection, where connecting means binding a
 * device IMEI on a command channel. The state flow moves from DISCONNECTED through CONNECTING to
 * CONNECTED in connect, and back to DISCONNECTED in disconnect. send always throws, and dispose
 * hands off to the command channel.
 */
package com.velmevo.configurator.domain.repositoryImpl.transport.remote

import com.velmevo.configurator.domain.model.connection.ConnectionRequest
import com.velmevo.configurator.domain.models.transport.TransportState
import com.velmevo.configurator.domain.port.remote.RemoteCommandChannel
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.transport.TransportRepository
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Транспорт удалённого подключения.
 *
 * "Соединение" здесь — это bind(imei) в `RemoteCommandChannel`, а байтового
 * канала нет, поэтому `send()` не поддерживается.
 */
class RemoteTransportImpl(
    private val commandTransport: RemoteCommandChannel,
    private val log: LoggerRepository,
) : TransportRepository {

    private companion object {
        const val TAG = "RemoteTransport"
    }

    private val _state = MutableStateFlow(TransportState.DISCONNECTED)
    override val state: StateFlow<TransportState> = _state.asStateFlow()

    private val _data = MutableSharedFlow<ByteArray>(replay = 0, extraBufferCapacity = 0)
    override val dataFlow: SharedFlow<ByteArray> = _data.asSharedFlow()

    override suspend fun connect(request: ConnectionRequest) {
        // Only a ConnectionRequest.Remote with a non-null imei proceeds. Any other request ends in
        // error, which throws IllegalStateException and leaves the state unchanged.
        val imei = (request as? ConnectionRequest.Remote)?.imei
        if (imei != null) {
            _state.value = TransportState.CONNECTING
            // If bind throws, the state remains CONNECTING and no log line is written.
            commandTransport.bind(imei)
            _state.value = TransportState.CONNECTED
            log.i(TAG, "выбран прибор $imei")
        } else {
            error("Удалённый транспорт получил запрос ${request.type}")
        }
    }

    override suspend fun disconnect() {
        // The state is set to DISCONNECTED before the channel is told to disconnect, so observers
        // see it even if that call fails.
        _state.value = TransportState.DISCONNECTED
        commandTransport.disconnect()
    }

    override suspend fun send(data: ByteArray) {
        throw UnsupportedOperationException(
            "У удалённого подключения нет байтового канала"
        )
    }

    /**
     * Leaves the state as it is; only the command channel is released.
     */
    override fun dispose() {
        commandTransport.dispose()
    }
}

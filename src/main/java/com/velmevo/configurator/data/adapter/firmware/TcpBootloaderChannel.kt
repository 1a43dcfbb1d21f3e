/*
 * Opens a bootloader byte channel over a TCP transport to a bridge at the given host and port,
 * retrying until a connection is up or the timeout ends. open first closes any earlier transport,
 * then builds a fresh transport each attempt and keeps it only once its state is CONNECTED. The
 * single transport field is the shared state: incoming, send and isDisconnected read it, and close
 * clears it. send fails unless open has succeeded first.
 */
package com.velmevo.configurator.data.adapter.firmware

import com.velmevo.configurator.data.adapter.transport.tcp.TcpTransportImpl
import com.velmevo.configurator.domain.model.connection.ConnectionRequest
import com.velmevo.configurator.domain.models.transport.TransportState
import com.velmevo.configurator.domain.port.firmware.BootloaderChannel
import com.velmevo.configurator.domain.repository.LoggerRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Канал [BootloaderChannel] поверх [TcpTransportImpl] к мосту,
 * проброшенному до прибора. Соединение идёт по переданным [host]/[port].
 */
class TcpBootloaderChannel(
    private val log: LoggerRepository,
    private val scope: CoroutineScope,
    private val host: String,
    private val port: Int,
) : BootloaderChannel {

    /**
     * Null before open succeeds and after close.
     */
    private var transport: TcpTransportImpl? = null

    /**
     * Chosen at access time: before open this is an empty flow that completes at once, and a flow
     * taken earlier does not follow a later reopen.
     */
    override val incoming: Flow<ByteArray>
        get() = transport?.dataFlow ?: emptyFlow()

    /**
     * Разрыв — только [TransportState.DISCONNECTED] и [TransportState.ERROR];
     * отсутствие транспорта разрывом не считается.
     */
    override val isDisconnected: Boolean
        get() {
            val state = transport?.state?.value
            return state == TransportState.DISCONNECTED || state == TransportState.ERROR
        }

    /**
     * Any failure, including the timeout, ends in close, so transport is left null.
     */
    override suspend fun open(timeoutMs: Long): Result<Unit> = runCatching {
        close()
        val opened = withTimeoutOrNull(timeoutMs) {
            // Пересоздаём соединение, пока транспорт не перейдёт в CONNECTED;
            // ошибки подключения и отключения глушатся, цикл просто повторяется.
            var connected: TcpTransportImpl? = null
            while (connected == null) {
                val candidate = TcpTransportImpl(log, scope)
                try {
                    // Connect exceptions are swallowed, and success is judged only by the state
                    // afterwards.
                    runCatching { candidate.connect(ConnectionRequest.Tcp(host, port)) }
                    if (candidate.state.value == TransportState.CONNECTED) {
                        connected = candidate
                    }
                } finally {
                    if (connected == null) {
                        // NonCancellable lets the cleanup still run when the timeout cancels the
                        // loop mid-connect.
                        withContext(NonCancellable) {
                            runCatching { candidate.disconnect() }
                            runCatching { candidate.dispose() }
                        }
                    }
                }
                if (connected == null) {
                    delay(RETRY_INTERVAL_MS)
                }
            }
            connected
        } ?: error("мост не отдал прибор за ${timeoutMs / 1000} с")
        transport = opened
        log.d(TAG, "канал загрузчика открыт через мост $host:$port")
    }.onFailure {
        close()
    }

    override suspend fun send(data: ByteArray) {
        val current = transport ?: error("канал загрузчика закрыт")
        current.send(data)
    }

    override suspend fun close() {
        val current = transport
        if (current != null) {
            // Каждый шаг best-effort изолированно: ошибка отключения не мешает освобождению.
            runCatching { current.disconnect() }
            runCatching { current.dispose() }
        }
        // Cleared even if disconnect or dispose threw, so close can be repeated.
        transport = null
    }

    private companion object {
        const val TAG = "TcpBootloaderChannel"

        /** Пауза между попытками пересоздать соединение. */
        const val RETRY_INTERVAL_MS = 500L
    }
}

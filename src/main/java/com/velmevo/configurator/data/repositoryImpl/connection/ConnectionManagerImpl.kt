/*
 * Keeps at most one live device connection and publishes its lifecycle through a state flow and a
 * link-loss event flow. switchConnection tears down any previous session, gets a transport,
 * command transport and queue from the factory, connects and initializes them, and only then
 * stores them as the session and starts a watcher on the transport state. When that watcher sees
 * the link drop, the session is cleared and a LinkLoss carrying the current epoch is emitted.
 * Every change to the session happens under sessionMutex, while commands only take a snapshot of
 * the session under the lock and run outside it.
 */
package com.velmevo.configurator.data.repositoryImpl.connection

import android.util.Log
import com.velmevo.configurator.domain.model.connection.ConnectionRequest
import com.velmevo.configurator.domain.model.remote.remoteCommandWaitMs
import com.velmevo.configurator.domain.models.ConnectionState
import com.velmevo.configurator.domain.models.ConnectionType
import com.velmevo.configurator.domain.models.transport.ConnectionSession
import com.velmevo.configurator.domain.models.transport.LinkLoss
import com.velmevo.configurator.domain.models.transport.TransportState
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.connection.ConnectionManagerRepository
import com.velmevo.configurator.domain.repository.transport.CommandQueueRepository
import com.velmevo.configurator.domain.repository.transport.CommandTransportRepository
import com.velmevo.configurator.domain.repository.transport.TransportFactory
import com.velmevo.configurator.domain.repository.transport.TransportRepository
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ConnectionManagerImpl @Inject constructor(
    private val transportFactory: TransportFactory,
    private val log: LoggerRepository,
) : ConnectionManagerRepository {

    companion object {
        private const val TAG = "ConnectionManager"
    }

    @Volatile
    private var epoch: Long = 0L
    override val connectionEpoch: Long get() = epoch

    private val _state = MutableStateFlow(ConnectionState.DISCONNECTED)

    private val sessionMutex = Mutex()

    /**
     * Null means no usable connection; isConnected and observeIncoming read it without taking the
     * mutex.
     */
    private var session: ConnectionSession? = null
    private var _connectionType: ConnectionType? = null
    private var _currentDeviceId: String? = null

    /**
     * With no replay, events are lost when nobody is collecting; with slow collectors, tryEmit
     * fails once 8 events are waiting.
     */
    private val _linkLoss = MutableSharedFlow<LinkLoss>(extraBufferCapacity = 8)
    override fun observeLinkLoss(): Flow<LinkLoss> = _linkLoss.asSharedFlow()

    override val isConnected: Boolean
        get() = session != null

    override val connectionType: ConnectionType?
        get() = _connectionType

    override val currentDeviceId: String?
        get() = _currentDeviceId

    override fun observeConnectionState(): StateFlow<ConnectionState> = _state

    /** Scope for the link-loss watcher. */
    private val linkScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var linkWatch: Job? = null

    override suspend fun switchConnection(
        request: ConnectionRequest
    ): Result<Unit> = sessionMutex.withLock {
        log.i(TAG, "switchConnection(): requested type=${request.type}")

        // Each switch starts a new epoch before the old session is torn down, even if the new
        // connection later fails.
        epoch++
        linkWatch?.cancel()
        linkWatch = null
        session?.let { old ->
            old.commandQueue.reset()
            // Only the disconnect is guarded, so a failing disconnect still lets dispose run, but
            // exceptions from reset or dispose leave switchConnection.
            runCatching { old.transport.disconnect() }
            old.commandTransport.dispose()
        }
        session = null
        _connectionType = null
        // The requested device id is visible during CONNECTING and stays set if the attempt ends
        // in ERROR.
        _currentDeviceId = request.deviceId
        _state.value = ConnectionState.CONNECTING

        val (transport, commands, queue) = try {
            transportFactory.resolve(request)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            return@withLock fail(e)
        }

        try {
            transport.connect(request)
            commands.initialize()

            // The session is stored only after connect and initialize both succeed, so isConnected
            // stays false while a connection is half set up.
            session = ConnectionSession(transport, commands, queue, request)
            _connectionType = request.type
            // Must come after the session is stored, because onLinkLost returns without doing
            // anything when the session is null.
            watchLink(transport)

            log.i(TAG, "Connected via ${request.type}")
            _state.value = ConnectionState.CONNECTED

        } catch (e: Exception) {
            // Resources are released before the rethrow, so a cancelled attempt does not leave a
            // half-open transport behind.
            release(transport, commands)
            if (e is CancellationException) throw e
            return@withLock fail(e)
        }

        Result.success(Unit)
    }

    private fun fail(
        e: Throwable
    ): Result<Unit> {
        log.e(TAG, "Connection failed: ${e.message}", e)
        _state.value = ConnectionState.ERROR
        return Result.failure(e)
    }

    /** Best-effort return of a half-open connection to a clean state. */
    private fun release(
        transport: TransportRepository,
        commands: CommandTransportRepository
    ) {
        runCatching { commands.dispose() }
        runCatching { transport.dispose() }
    }

    override suspend fun disconnect(): Result<Unit> = sessionMutex.withLock {
        log.i(TAG, "disconnect() called")

        epoch++
        linkWatch?.cancel()
        linkWatch = null

        session?.commandQueue?.reset()
        session?.transport?.disconnect()
        session?.commandTransport?.dispose()

        session = null
        _connectionType = null
        _currentDeviceId = null
        _state.value = ConnectionState.DISCONNECTED

        Result.success(Unit)
    }

    private fun watchLink(
        transport: TransportRepository
    ) {
        linkWatch?.cancel()
        linkWatch = linkScope.launch {
            // Suspends until the transport first reports DISCONNECTED or ERROR, so onLinkLost runs
            // at most once per watcher.
            transport.state.filter { it.isLost() }.first()
            onLinkLost()
        }
    }

    private fun TransportState.isLost(): Boolean =
        this == TransportState.DISCONNECTED || this == TransportState.ERROR

    private suspend fun onLinkLost() = sessionMutex.withLock {
        // Returns early if disconnect or a new switch already cleared the session, so a manual
        // teardown produces no LinkLoss.
        val current = session ?: return@withLock
        log.w(TAG, "связь с прибором потеряна")

        session = null
        _connectionType = null
        _currentDeviceId = null
        linkWatch = null
        // State is set to DISCONNECTED before the event is emitted, so a collector handling the
        // LinkLoss already sees the manager disconnected.
        _state.value = ConnectionState.DISCONNECTED

        val delivered = _linkLoss.tryEmit(LinkLoss(current.request, connectionEpoch))
        if (!delivered) log.w(TAG, "обрыв не доставлен: буфер событий полон")

        // The old resources are torn down after the event is emitted; only the transport
        // disconnect is guarded against exceptions.
        runCatching { current.transport.disconnect() }
        current.commandQueue.reset()
        current.commandTransport.dispose()
    }

    override suspend fun sendCommand(
        command: String,
        timeout: Long,
        responseFilter: (String) -> Boolean
    ): Result<String> {
        Log.d(TAG, "sendCommand(): $command")

        // The lock is held only to read the session, so a long command never blocks
        // switchConnection or disconnect, which can reset this queue while the command waits.
        val session = sessionMutex.withLock { session }
            ?: return Result.failure(IllegalStateException("No active connection"))

        return session.commandQueue.sendCommand(
            command,
            effectiveTimeout(timeout),
            responseFilter
        )
    }

    override suspend fun <T> exclusive(block: suspend (CommandQueueRepository.Exchange) -> T): Result<T> {

        val session = sessionMutex.withLock { session }
            ?: return Result.failure(IllegalStateException("No active connection"))

        return try {
            // Exceptions from block or the queue become a failure Result, except cancellation,
            // which is rethrown.
            Result.success(session.commandQueue.withExclusive(block))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Remote connections use an extended command wait.
     */
    private fun effectiveTimeout(requested: Long): Long = when (_connectionType) {
        ConnectionType.REMOTE -> remoteCommandWaitMs(requested)
        else -> requested
    }

    override fun observeIncoming(): Flow<String> =
        session?.commandTransport?.frameFlow ?: emptyFlow()

    override fun setState(
        state: ConnectionState
    ) {
        log.i(TAG, "State -> $state")
        // Changes only the published state; session, isConnected and connectionType are left as
        // they are.
        _state.value = state
    }
}

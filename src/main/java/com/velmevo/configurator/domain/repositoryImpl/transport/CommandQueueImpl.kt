/*
 * Runs request/response exchanges over a command transport one at a time: each exchange holds a
 * mutex, subscribes to the transport's frame flow, transmits, then waits up to a timeout for the
 * first frame the filter accepts. Outcomes come back as Result values rather than exceptions. A
 * queue-wide lock flag makes ordinary sendCommand calls fail fast. withExclusive sets that flag
 * while its block runs and hands the block a session whose sends ignore it, while clear() and
 * reset() cancel the running exchange through the recorded job.
 */
package com.velmevo.configurator.domain.repositoryImpl.transport

import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.transport.CommandQueueRepository
import com.velmevo.configurator.domain.repository.transport.CommandTransportRepository
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

class CommandQueueImpl @Inject constructor(
    private val commandTransport: CommandTransportRepository,
    private val log: LoggerRepository
) : CommandQueueRepository {

    /**
     * Held for a whole exchange, so the next command is not transmitted until the previous one has
     * its response, timed out or failed.
     */
    private val mutex = Mutex()
    /**
     * A second withExclusive call suspends here until the first block has returned.
     */
    private val sessionMutex = Mutex()
    /**
     * Shared by lock(), unlock(), reset() and withExclusive, but only checked by exchanges whose
     * respectLock is true.
     */
    @Volatile private var isLocked = false
    @Volatile private var currentJob: Job? = null

    init {
        log.i("CommandQueue", "New CommandQueue")
    }

    override suspend fun sendCommand(
        command: String,
        timeout: Long,
        responseFilter: (String) -> Boolean
    ): Result<String> = exchange(command, timeout, responseFilter, respectLock = true) {
        commandTransport.send(command)
    }

    override suspend fun <T> withExclusive(block: suspend (CommandQueueRepository.Exchange) -> T): T {
        sessionMutex.withLock {
            val session = ExclusiveSession()
            isLocked = true
            try {
                return block(session)
            } finally {
                session.close()
                isLocked = false
            }
        }
    }

    private suspend fun exchange(
        label: String,
        timeoutMs: Long,
        filter: (String) -> Boolean,
        respectLock: Boolean,
        transmit: suspend () -> Unit
    ): Result<String> {
        mutex.withLock {
            return try {
                // Checked after taking the mutex, so a command waiting behind a running exchange
                // still fails if a lock was set meanwhile.
                if (respectLock && isLocked) {
                    return Result.failure(IllegalStateException("Command queue is locked"))
                }

                // A null result means the timeout elapsed. For example, with timeoutMs 500 and no
                // accepted frame within 500 ms, it becomes the timeout failure below.
                val response = withTimeoutOrNull(timeoutMs) {
                    coroutineScope {
                        // Records the running exchange so clear() and reset() can cancel it from
                        // outside the mutex without cancelling the caller's own job.
                        currentJob = coroutineContext[Job]
                        // The response collector is subscribed before the frame is transmitted
                        val receiverReady = CompletableDeferred<Unit>()
                        val responseDeferred = async {
                            commandTransport.frameFlow
                                .onSubscription { receiverReady.complete(Unit) }
                                .first { filter(it) }
                        }
                        receiverReady.await()
                        transmit()
                        responseDeferred.await()
                    }
                }

                if (response != null) {
                    Result.success(response)
                } else {
                    Result.failure(IllegalStateException("Timeout waiting for response to: $label"))
                }
            } catch (e: CancellationException) {
                // Rethrows if the caller's own coroutine was cancelled, so only cancellation of
                // the inner exchange is turned into a Result.
                coroutineContext.ensureActive()
                // Use the first non-blank message along the cause chain as the reason
                val reason = generateSequence<Throwable>(e) { it.cause }
                    .mapNotNull { it.message }
                    .firstOrNull { it.isNotBlank() }
                    ?: "cancelled"
                // Cancellation of the exchange alone is returned as a failure; after clear() the
                // reason reads "Queue cleared".
                Result.failure(CancellationException(reason))
            } catch (e: Exception) {
                // Errors from transmitting or from the frame flow are returned, not thrown.
                Result.failure(e)
            } finally {
                // Cleared in every outcome so that a later clear() finds no job from a finished
                // exchange.
                currentJob = null
            }
        }
    }

    override fun clear() {
        // Does nothing when no exchange is running and leaves the lock flag unchanged.
        currentJob?.cancel(CancellationException("Queue cleared"))
    }

    override fun lock() {
        isLocked = true
    }

    override fun unlock() {
        isLocked = false
    }

    override fun reset() {
        // Unlike clear(), this also drops the job reference and lifts the lock.
        currentJob?.cancel(CancellationException("Queue reset"))
        currentJob = null
        isLocked = false
    }

    private inner class ExclusiveSession : CommandQueueRepository.Exchange {
        @Volatile private var active = true

        fun close() {
            active = false
        }

        override suspend fun send(
            command: String,
            timeout: Long,
            responseFilter: (String) -> Boolean
        ): Result<String> = guard {
            exchange(command, timeout, responseFilter, respectLock = false) { commandTransport.send(command) }
        }

        override suspend fun sendBinary(
            data: ByteArray,
            timeout: Long,
            responseFilter: (String) -> Boolean
        ): Result<String> = guard {
            // The label only appears in the timeout message, such as "binary(16 bytes)".
            exchange("binary(${data.size} bytes)", timeout, responseFilter, respectLock = false) {
                commandTransport.sendBinary(data)
            }
        }

        /**
         * Checks active once, before the exchange starts, so closing the session does not stop an
         * exchange that is already running.
         */
        private suspend fun guard(block: suspend () -> Result<String>): Result<String> =
            if (!active) Result.failure(IllegalStateException("Exclusive session is closed"))
            else block()
    }
}

/*
 * Runs the device handshake and reports the outcome as a Result. It sets the connection state to
 * WAIT_XYZ, sends a probe with retries and branches on the reply. A reply containing "XYZ OK"
 * connects at once; one containing "XYZ FALSE" moves to WAIT_PIN, asks the caller's provider for a
 * PIN and sends it with the same retry scheme. Any other reply, or a failure on the last attempt,
 * ends in a failed Result.
 */
package com.velmevo.configurator.domain.usecase.connection

import com.velmevo.configurator.domain.models.ConnectionState
import com.velmevo.configurator.domain.models.constants.DeviceCommands
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.connection.ConnectionManagerRepository
import com.velmevo.configurator.domain.util.rethrowIfCancelled
import javax.inject.Inject
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlin.text.contains

class AuthenticateDeviceUseCase @Inject constructor(
    private val connection: ConnectionManagerRepository,
    private val log: LoggerRepository,
) {

    companion object {
        private const val LOG_TAG = "AuthenticateDeviceUseCase"
        /**
         * Each probe send waits up to 5 s for a matching line.
         */
        private const val COMMAND_TIMEOUT_MS = 5_000L
        private const val PIN_TIMEOUT_MS = 5_000L
        /**
         * Shared by both loops, so each phase gets at most 3 sends.
         */
        private const val MAX_ATTEMPTS = 3
    }

    suspend operator fun invoke(pinProvider: suspend () -> String?): Result<Unit> = try {
        connection.setState(ConnectionState.WAIT_XYZ)
        log.d(LOG_TAG, "State -> WAIT_XYZ")

        // Шаг 1: отправляем XYZ с retry
        var response: String? = null
        for (attempt in 0 until MAX_ATTEMPTS) {
            try {
                log.d(LOG_TAG, "Sending XYZ probe (attempt ${attempt + 1})")
                // The predicate accepts the first line containing "XYZ". getOrThrow turns a failed
                // send into an exception, so the catch below handles the retry.
                response = connection.sendCommand(DeviceCommands.XYZ_PROBE, COMMAND_TIMEOUT_MS) { line ->
                    line.contains("XYZ")
                }.getOrThrow()
                log.d(LOG_TAG, "Received: $response")
                break
            } catch (e: Exception) {
                rethrowIfCancelled()
                log.e(LOG_TAG, "XYZ failed (attempt ${attempt + 1}): ${e.message}")

                // On the third failure the exception reaches the outer catch and becomes
                // Result.failure.
                if (attempt == MAX_ATTEMPTS - 1) throw e

                // Linear backoff: 500 ms after the first failure and 1000 ms after the second.
                delay(500L * (attempt + 1))
            }
        }

        when {
            // "XYZ OK" is checked before "XYZ FALSE", so a reply matching both counts as success.
            response?.contains("XYZ OK") == true -> {
                log.d(LOG_TAG, "Authentication successful (no PIN required)")
                connection.setState(ConnectionState.CONNECTED)
            }

            response?.contains("XYZ FALSE") == true -> {
                log.d(LOG_TAG, "PIN required")
                connection.setState(ConnectionState.WAIT_PIN)

                // A null PIN fails the call and leaves the state at WAIT_PIN.
                val pin = pinProvider() ?: throw Exception("PIN required")

                // Only send failures are retried; a reply that rejects the PIN is not resent.
                for (attempt in 0 until MAX_ATTEMPTS) {
                    try {
                        log.d(LOG_TAG, "Sending PIN (attempt ${attempt + 1})")
                        val command = DeviceCommands.xyzPin(pin)

                        response = connection.sendCommand(command, PIN_TIMEOUT_MS) { line ->
                            line.contains("XYZ")
                        }.getOrThrow()
                        log.d(LOG_TAG, "Received: $response")
                        break
                    } catch (e: Exception) {
                        rethrowIfCancelled()
                        log.e(LOG_TAG, "PIN failed (attempt ${attempt + 1}): ${e.message}")

                        if (attempt == MAX_ATTEMPTS - 1) throw e

                        delay(500L * (attempt + 1))
                    }
                }

                if (response?.contains("XYZ OK") == true) {
                    log.d(LOG_TAG, "PIN accepted")
                    connection.setState(ConnectionState.CONNECTED)
                } else {
                    log.e(LOG_TAG, "Incorrect PIN")
                    // Only a rejected PIN sets ERROR; other failures leave the earlier state in
                    // place.
                    connection.setState(ConnectionState.ERROR)
                    throw Exception("Incorrect PIN")
                }
            }

            else -> {
                // The state stays WAIT_XYZ here.
                log.e(LOG_TAG, "Unexpected XYZ response: $response")
                throw Exception("Unexpected XYZ response")
            }
        }
        Result.success(Unit)
    } catch (e: Throwable) {
        // If the coroutine was cancelled, this throws CancellationException instead of returning a
        // failure.
        currentCoroutineContext().ensureActive()
        Result.failure(e)
    }
}

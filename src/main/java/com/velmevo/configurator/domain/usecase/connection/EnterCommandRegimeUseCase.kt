/*
 * Puts the connection into command regime. It sets WAIT_REGIME, sends the regime command up to
 * three times until a reply echoing it arrives, then sets WAIT_REGIME_CONFIRM. Errors are retried
 * with a growing pause, and the last one is rethrown inside runCatchingCancellable.
 */
package com.velmevo.configurator.domain.usecase.connection

import com.velmevo.configurator.domain.models.constants.DeviceCommands
import com.velmevo.configurator.domain.models.ConnectionState
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.connection.ConnectionManagerRepository
import com.velmevo.configurator.domain.util.rethrowIfCancelled
import com.velmevo.configurator.domain.util.runCatchingCancellable
import javax.inject.Inject
import kotlinx.coroutines.delay

/**
 * Отправляет <CMD REGIME 192837465> и переводит соединение в WAIT_REGIME_CONFIRM.
 */
class EnterCommandRegimeUseCase @Inject constructor(
    private val connectionManager: ConnectionManagerRepository,
    private val log: LoggerRepository
) {
    companion object {
        private const val LOG_TAG = "EnterCommandRegimeUseCase"
        private const val MAX_ATTEMPTS = 3
        private const val COMMAND_TIMEOUT_MS = 5_000L
    }

    suspend operator fun invoke(): Result<Unit> = runCatchingCancellable {
        // The state is set before the first send and is not reset if every attempt fails.
        connectionManager.setState(ConnectionState.WAIT_REGIME)
        log.d(LOG_TAG, "State -> WAIT_REGIME")

        var attempt = 0
        while (true) {
            attempt++
            try {
                log.d(LOG_TAG, "Sending CMD_REGIME (attempt $attempt)")
                // Each attempt waits up to COMMAND_TIMEOUT_MS for a matching reply, and getOrThrow
                // turns a failed Result into an exception for the catch below.
                val response = connectionManager.sendCommand(
                    DeviceCommands.CMD_REGIME,
                    COMMAND_TIMEOUT_MS
                ) { it.contains(DeviceCommands.CMD_REGIME) }.getOrThrow() // <-- Ждем именно эхо

                log.d(LOG_TAG, "Received: $response")
                log.d(LOG_TAG, "Command regime acknowledged")
                connectionManager.setState(ConnectionState.WAIT_REGIME_CONFIRM)
                log.d(LOG_TAG, "State -> WAIT_REGIME_CONFIRM")
                break // Успех, выходим из цикла
            } catch (e: Exception) {
                rethrowIfCancelled()
                log.e(LOG_TAG, "Error CMD_REGIME (attempt $attempt): ${e.message}")
                // The third failure rethrows its exception and ends the loop.
                if (attempt == MAX_ATTEMPTS) throw e
                // The pause is 500 ms after attempt 1 and 1000 ms after attempt 2.
                delay(attempt * 500L) // <-- Бэкофф (пауза перед повтором)
            }
        }
    }
}

/*
 * Erases a named script from the device by sending the clear command with retries and wraps the
 * outcome in a Result. Each attempt waits up to the timeout for a frame the predicate accepts. The
 * first accepted frame ends the loop with success. A blank name fails at once, without any
 * exchange.
 */
package com.velmevo.configurator.domain.usecase.script

import com.velmevo.configurator.domain.model.script.ScriptError
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.connection.ConnectionManagerRepository
import javax.inject.Inject

/**
 * Удаляет скрипт командой `CLEARSCRIPT <имя>`; ответом считается кадр,
 * содержащий `erased` или `Unrecognized`. Делает до [ATTEMPTS] попыток.
 */
class DeleteScript @Inject constructor(
    private val connection: ConnectionManagerRepository,
    private val log: LoggerRepository,
) {
    suspend operator fun invoke(name: String): Result<Unit> {
        // Blank names are refused before anything is sent, and the failure carries the name as
        // given.
        if (name.isBlank()) {
            log.e(TAG, "удаление без имени отклонено", IllegalArgumentException(name))
            return Result.failure(ScriptError.ClearFailed(name))
        }
        repeat(ATTEMPTS) {
            val reply = connection.sendCommand("$COMMAND $name", TIMEOUT_MS) { frame ->
                frame.contains(ERASED, ignoreCase = true) ||
                    frame.contains(UNRECOGNIZED, ignoreCase = true)
            }
                .getOrNull()
            if (reply != null) {
                // Любой полученный ответ, включая «Unrecognized», завершает попытки успехом.
                log.i(TAG, "«$name» стёрт: $reply")
                return Result.success(Unit)
            }
            log.w(TAG, "«$name» не стёрт, попытка ${it + 1}")
        }
        // This line is reached only after all three attempts produced no accepted frame, since
        // getOrNull turns a timeout or send failure into null.
        return Result.failure(ScriptError.ClearFailed(name))
    }

    private companion object {
        const val TAG = "DeleteScript"
        const val COMMAND = "CLEARSCRIPT"
        const val ERASED = "erased"
        const val UNRECOGNIZED = "Unrecognized"
        const val TIMEOUT_MS = 3_000L
        const val ATTEMPTS = 3
    }
}

/*
 * Reads the list of scripts stored on the device. It sends the list command up to two times,
 * accepts the first frame that isListReply matches, and hands that frame to ParseScriptList. A
 * reply carrying the unrecognized marker becomes UnsupportedByDevice instead of a list. If no
 * attempt yields a frame, the result is NoResponse.
 */
package com.velmevo.configurator.domain.usecase.script

import com.velmevo.configurator.domain.model.script.DeviceScript
import com.velmevo.configurator.domain.model.script.ScriptError
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.connection.ConnectionManagerRepository
import javax.inject.Inject

/**
 * Список скриптов, записанных в устройство: команда `script` →
 * `"SCRIPT:name,size;name2,size;..."`. Пустой список — ответ
 * `"SCRIPT:Nothing"`, не ошибка.
 */
class ReadDeviceScripts @Inject constructor(
    private val connection: ConnectionManagerRepository,
    private val parseScripts: ParseScriptList,
    private val log: LoggerRepository,
) {
    suspend operator fun invoke(): Result<List<DeviceScript>> {
        repeat(ATTEMPTS) {
            val reply = connection.sendCommand(
                COMMAND,
                TIMEOUT_MS,
                ::isListReply,
            ).getOrNull()
            if (reply != null) {
                // «Unrecognized» — устройство не знает команду `script`.
                if (reply.contains(UNRECOGNIZED, ignoreCase = true)) {
                    return Result.failure(ScriptError.UnsupportedByDevice)
                }
                // ParseScriptList returns an empty list both for `SCRIPT:Nothing` and for a frame
                // that contains the marker without starting with it, so either case succeeds with
                // no scripts.
                return Result.success(parseScripts(reply))
            }
            log.w(TAG, "список скриптов не прочитан, попытка ${it + 1}")
        }
        return Result.failure(ScriptError.NoResponse("список скриптов"))
    }

    /** Кадр считается ответом на команду, если содержит `SCRIPT:` или `Unrecognized`. */
    fun isListReply(frame: String) =
        frame.contains(RESPONSE, ignoreCase = true) ||
            frame.contains(UNRECOGNIZED, ignoreCase = true)

    private companion object {
        const val TAG = "ReadDeviceScripts"
        const val COMMAND = "script"
        const val RESPONSE = "SCRIPT:"
        const val UNRECOGNIZED = "Unrecognized"
        const val TIMEOUT_MS = 3_000L
        // At 3_000 ms per attempt, two attempts allow roughly six seconds of waiting before
        // NoResponse is returned.
        const val ATTEMPTS = 2
    }
}

/*
 * Serves the `script` namespace over a device bridge. `upload` decodes a Base64 image, checks the
 * name, and hands both to `UploadScript` with a clear mode. It forwards upload progress to the
 * sink and wraps the outcome in an ok/error envelope. `getInfo` and `clear` send plain text
 * commands with a shared 15-second timeout. `getInfo` parses the reply with a regex and yields
 * null when the device reports no script or the command fails.
 */
package com.velmevo.configurator.domain.usecase.contract.handler

import com.velmevo.configurator.domain.model.script.ClearMode
import com.velmevo.configurator.domain.port.contract.ChannelHandler
import com.velmevo.configurator.domain.port.contract.ContractOperationHandler
import com.velmevo.configurator.domain.port.script.ScriptProgressSink
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.adapter.plugin.PluginBridgeRepository
import com.velmevo.configurator.domain.usecase.script.UploadScript
import java.util.Base64
import javax.inject.Inject

/**
 * Namespace `script` — заливка скрипта на прибор (`upload`), чтение
 * сведений о записанном скрипте (`getInfo`) и его удаление (`clear`).
 *
 * `upload` сам сводит итог в конверт `{ok:true,value:{…}}` либо
 * `{ok:false,error:{message}}`.
 */
class ScriptChannelHandler @Inject constructor(
    private val device: PluginBridgeRepository,
    private val uploadScript: UploadScript,
    private val progress: ScriptProgressSink,
    private val log: LoggerRepository,
) : ChannelHandler {

    override val namespace: String = "script"

    override val operations: Map<String, ContractOperationHandler> = mapOf(
        // Образ приходит строкой Base64; прогресс заливки уходит через
        // [ScriptProgressSink].
        "upload" to ContractOperationHandler { args, _ ->
            val encoded = args.getStringOrNull(0)
                ?: return@ContractOperationHandler failure("образ не разобран")
            // Invalid Base64 is caught here and reported with the same message as a missing
            // argument, so the caller cannot tell the two apart.
            val body = runCatching { Base64.getDecoder().decode(encoded) }.getOrNull()
                ?: return@ContractOperationHandler failure("образ не разобран")
            // A missing second argument becomes an empty name, which the blank check below
            // rejects.
            val name = args.getStringOrNull(1).orEmpty()
            if (name.isBlank()) {
                return@ContractOperationHandler failure("имя скрипта пусто")
            }
            // Флаг полной очистки — опциональный 3-й аргумент. Любое
            // иное/отсутствующее значение → адресная очистка [ClearMode.SAME_NAME].
            val clearAll = (args.getAnyOrNull(2) as? Map<*, *>)?.get("clearAll") == true
            // On success, `size` is the decoded byte count, not the length of the Base64 text.
            uploadScript(
                body,
                name,
                if (clearAll) ClearMode.ALL else ClearMode.SAME_NAME,
            ) { sent, total ->
                progress.emit(name, sent, total)
            }.fold(
                onSuccess = {
                    mapOf("ok" to true, "value" to mapOf("scriptName" to name, "size" to body.size))
                },
                onFailure = { cause -> failure(cause.message.orEmpty()) },
            )
        },
        "getInfo" to ContractOperationHandler { _, _ ->
            device.sendCommand(COMMAND_INFO, TIMEOUT_MS).fold(
                onSuccess = { parseInfo(it) },
                onFailure = { cause ->
                    log.w(TAG, "скрипт не прочитан: ${cause.message}")
                    null
                },
            )
        },
        "clear" to ContractOperationHandler { args, _ ->
            val name = args.getStringOrNull(0)
            // A null or blank name sends the bare command. The name "demo" sends "clearscript
            // demo".
            val command = if (!name.isNullOrBlank()) "$COMMAND_CLEAR $name" else COMMAND_CLEAR
            // Here `error` is a plain string, unlike the nested `{message}` object that `upload`
            // returns.
            device.sendCommand(command, TIMEOUT_MS).fold(
                onSuccess = { mapOf("ok" to true) },
                onFailure = { cause -> mapOf("ok" to false, "error" to cause.message.orEmpty()) },
            )
        },
    )

    /**
     * Every `upload` failure passes through here, so each one is logged once before the envelope
     * is returned.
     */
    private fun failure(message: String): Map<String, Any?> {
        log.w(TAG, "заливка не удалась: $message")
        return mapOf("ok" to false, "error" to mapOf("message" to message))
    }

    private fun parseInfo(response: String): Map<String, Any?>? {
        // «Nothing» в ответе — скрипта на приборе нет.
        if (response.contains(NOTHING, ignoreCase = true)) return null
        // The regex takes the first match anywhere in the reply. "SCRIPT:demo,512" gives name
        // "demo" and size 512. "SCRIPT:demo" gives size 0, because the empty optional group fails
        // `toIntOrNull`, as do digits too large for an Int.
        val m = INFO.find(response) ?: return null
        // The name stops at the first comma or semicolon. A name made only of whitespace counts as
        // no script.
        val name = m.groupValues[1].takeIf { it.isNotBlank() } ?: return null
        return mapOf(
            "name" to name,
            "size" to (m.groupValues.getOrNull(2)?.toIntOrNull() ?: 0),
        )
    }

    private companion object {
        const val TAG = "ScriptChannelHandler"

        // Ответ вида `SCRIPT:<имя>[,<размер>]`.
        val INFO = Regex("""SCRIPT:([^,;]+)(?:,(\d+))?""")

        const val COMMAND_INFO = "script"
        const val COMMAND_CLEAR = "clearscript"
        const val NOTHING = "Nothing"
        /**
         * `getInfo` and `clear` use this timeout; `upload` relies on whatever `UploadScript` does.
         */
        const val TIMEOUT_MS = 15_000L
    }
}

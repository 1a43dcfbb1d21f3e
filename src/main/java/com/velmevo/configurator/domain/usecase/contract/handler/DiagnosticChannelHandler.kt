/*
 * Routes the plugin operations of one channel to diagnostic services through a map from operation
 * name to handler. Each handler reads its positional arguments from PluginArgs and passes them to
 * the repository or a use case. Results wrapped in Result are unwrapped with getOrThrow, so a
 * failure reaches the caller as an exception. Handlers that only perform an action return null.
 * The save operation reads the buffer, turns it into text in one of three formats and writes it
 * through UserFiles.
 */
package com.velmevo.configurator.domain.usecase.contract.handler

import com.velmevo.configurator.domain.model.contract.PluginCallContext
import com.velmevo.configurator.domain.models.diagnostic.DiagnosticLogEntry
import com.velmevo.configurator.domain.port.contract.ChannelHandler
import com.velmevo.configurator.domain.port.contract.ContractOperationHandler
import com.velmevo.configurator.domain.port.plugin.UserFiles
import com.velmevo.configurator.domain.repository.diagnostic.DiagnosticServiceRepository
import com.velmevo.configurator.domain.repository.gson.PluginArgs
import com.velmevo.configurator.domain.usecase.connection.EnterDiagnosticModeUseCase
import com.velmevo.configurator.domain.usecase.diagnostic.StartDiagnosticSessionUseCase
import com.velmevo.configurator.domain.usecase.diagnostic.StopDiagnosticSessionUseCase
import javax.inject.Inject

/** Доменный диагностический ВНЕШНИЙ канал (namespace "diagnostic"). */
class DiagnosticChannelHandler @Inject constructor(
    private val diagnostic: DiagnosticServiceRepository,
    private val startSession: StartDiagnosticSessionUseCase,
    private val stopSession: StopDiagnosticSessionUseCase,
    private val enterDiagnosticMode: EnterDiagnosticModeUseCase,
    private val files: UserFiles,
) : ChannelHandler {
    override val namespace = "diagnostic"

    /**
     * Keys are the operation names. Each value is an anonymous handler object whose invoke ignores
     * the call context.
     */
    override val operations = mapOf<String, ContractOperationHandler>(
        "start" to object : ContractOperationHandler {
            override suspend fun invoke(args: PluginArgs, context: PluginCallContext): Any? {
                // The first argument, read as a string list, is passed as it stands to the start
                // use case.
                startSession(args.getStringList(0)).getOrThrow()
                return null
            }
        },
        "stop" to object : ContractOperationHandler {
            override suspend fun invoke(args: PluginArgs, context: PluginCallContext): Any? {
                stopSession().getOrThrow()
                return null
            }
        },
        "setMask" to object : ContractOperationHandler {
            override suspend fun invoke(args: PluginArgs, context: PluginCallContext): Any? {
                // Turning the list into a set means a repeated id cannot add anything more.
                val ids = args.getStringList(0).toSet()
                // Each requested id selects a channel, and that channel's bit is ORed into the
                // mask. For example, ids {"a","c"} with channel a on bit 0 and channel c on bit 3
                // give 1 or 8 = 9. Ids that match no channel are skipped, and an empty list gives
                // mask 0.
                val bits = diagnostic.getChannels().filter { it.id in ids }.fold(0) { m, ch -> m or (1 shl ch.bit) }
                enterDiagnosticMode(bits).getOrThrow()
                return null
            }
        },
        "getChannels" to object : ContractOperationHandler {
            override suspend fun invoke(args: PluginArgs, context: PluginCallContext) = diagnostic.getChannels()
        },
        "getBuffer" to object : ContractOperationHandler {
            override suspend fun invoke(args: PluginArgs, context: PluginCallContext) = diagnostic.getBuffer()
        },
        "getBufferRange" to object : ContractOperationHandler {
            // The two integer arguments are passed to the repository in the order they arrive.
            override suspend fun invoke(args: PluginArgs, context: PluginCallContext) =
                diagnostic.getBufferRange(args.getInt(0), args.getInt(1))
        },
        "clearBuffer" to object : ContractOperationHandler {
            override suspend fun invoke(args: PluginArgs, context: PluginCallContext): Any? {
                diagnostic.clearBuffer()
                return null
            }
        },
        "isActive" to object : ContractOperationHandler {
            override suspend fun invoke(args: PluginArgs, context: PluginCallContext) = diagnostic.isActive()
        },
        // фоновый режим всегда сообщается как неактивный
        "isBackgroundActive" to object : ContractOperationHandler {
            override suspend fun invoke(args: PluginArgs, context: PluginCallContext) = false
        },
        "getStats" to object : ContractOperationHandler {
            override suspend fun invoke(args: PluginArgs, context: PluginCallContext) = diagnostic.getStats()
        },
        "getDebugLevel" to object : ContractOperationHandler {
            override suspend fun invoke(args: PluginArgs, context: PluginCallContext) = diagnostic.getDebugLevel()
        },
        "setDebugLevel" to object : ContractOperationHandler {
            override suspend fun invoke(args: PluginArgs, context: PluginCallContext): Any? {
                diagnostic.setDebugLevel(args.getInt(0)).getOrThrow()
                return null
            }
        },
        // save(path, format?) — формат txt (по умолчанию)/csv/json
        "save" to object : ContractOperationHandler {
            override suspend fun invoke(args: PluginArgs, context: PluginCallContext): Any? {
                val path = args.getString(0)
                // If the second argument is missing, the format falls back to txt. render
                // lowercases the format, so "CSV" is treated like "csv". Any format it does not
                // recognise produces plain text: the raw lines joined by newlines, with no ids and
                // no trailing newline.
                val format = args.getStringOrNull(1) ?: "txt"
                // The return value is whatever files.write gives back.
                return files.write(path, render(diagnostic.getBuffer(), format))
            }
        },
    )

    /** Построчная выгрузка записей буфера. */
    private fun render(entries: List<DiagnosticLogEntry>, format: String): String = when (format.lowercase()) {
        "csv" -> buildString {
            // The header is written first. Every entry then adds one row: its id unquoted, a
            // comma, and its raw text as a quoted field.
            append("id,raw\n")
            entries.forEach { append("${it.id},${csvField(it.raw)}").append('\n') }
        }
        "json" -> entries.joinToString(",", "[", "]") { "{\"id\":${it.id},\"raw\":${quote(it.raw)}}" }
        else -> entries.joinToString("\n") { it.raw }
    }

    /**
     * The value is wrapped in quotes and each inner quote is doubled, so commas or newlines stay
     * inside the field. For example, a"b becomes "a""b".
     */
    private fun csvField(v: String) = "\"" + v.replace("\"", "\"\"") + "\""
    private fun quote(v: String) = "\"" + v.replace("\\", "\\\\").replace("\"", "\\\"")
        .replace("\n", "\\n").replace("\r", "\\r")
        .replace(Regex("[\\u0000-\\u001F]")) { "\\u%04x".format(it.value[0].code) } + "\""
}

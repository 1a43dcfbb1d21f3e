package com.velmevo.configurator.domain.usecase.chat.tools

import com.velmevo.configurator.domain.model.chat.ToolArgs
import com.velmevo.configurator.domain.model.chat.ToolDefinition
import com.velmevo.configurator.domain.port.chat.HostTool
import com.velmevo.configurator.domain.port.chat.ToolOutcome
import com.velmevo.configurator.domain.port.device.DeviceCommands
import com.velmevo.configurator.domain.port.device.DeviceState

/**
 * Отправляет одну команду подключённому устройству и возвращает его ответ.
 *
 * Команда меняет состояние реального оборудования, поэтому инструмент требует
 * явного согласия человека. Согласие держит не модель, а этот код: первый вызов
 * одной и той же команды никогда не уходит на прибор, а возвращает стоп-сигнал
 * с просьбой переспросить человека.
 *
 * Подтверждение привязано к паре «команда + устройство + ход диалога», так что
 * модель не сможет ни подменить команду между вопросом и исполнением, ни
 * подтвердить сама — её реплика лежит внутри того же хода и не считается.
 */
class SendCommandTool(
    private val deviceState: DeviceState,
    private val commands: DeviceCommands,
    private val currentTurn: () -> Long,
    private val timeoutMs: Long = DEFAULT_TIMEOUT_MS,
) : HostTool {

    private var pending: PendingWrite? = null

    override val definition = ToolDefinition(
        name = "device_sendCommand",
        description = "Send ONE text command to the connected device. THIS WRITES TO LIVE EQUIPMENT. The first call for a given command never executes it: it returns a confirmation request. Relay that request to the user in plain text, wait for their answer, and only then repeat the SAME call. Look the command up with commands_get first — never invent a name or a parameter order.",
        parametersJson = """
            {"type":"object","properties":{
              "command":{"type":"string","description":"Exact command as typed on the device, e.g. \"RESET\" or \"APN internet,,\"."}
            },"required":["command"]}
        """.trimIndent(),
    )

    override suspend fun execute(args: ToolArgs): ToolOutcome {
        // Normalized once and used both for matching and for sending: " apn  internet,, " goes to
        // the device as "APN INTERNET,,".
        val command = args.string("command")?.normalize()
            ?: return ToolOutcome.failed("Не указан аргумент \"command\".")

        val snapshot = deviceState.snapshot()
        if (!snapshot.connected) {
            // Dropping the request here means that after a reconnect the same command needs a
            // fresh confirmation.
            pending = null
            return ToolOutcome.failed("Прибор не подключён — отправлять команду некуда. Попроси человека подключить прибор.")
        }
        // Unknown capabilities (null) do not block; only an explicit false does, and any pending
        // request is kept.
        if (snapshot.capabilities?.textCommands == false) {
            return ToolOutcome.failed("Это подключение не передаёт текстовые команды.")
        }

        val identity = snapshot.identity
        val armed = pending?.takeIf {
            // A repeat within the turn that created the request never arms it, so a call the model
            // makes right after asking, before the user can reply, only re-issues the request.
            it.command == command && it.device == identity && currentTurn() > it.createdAtTurn
        }

        if (armed == null) {
            // Only one write is ever pending; asking about a different command or device replaces
            // the earlier request, which must then be confirmed again from scratch.
            pending = PendingWrite(command, identity, currentTurn())
            // Reported as a failure so the model does not take the call as done.
            return ToolOutcome.failed(confirmationRequest(command, snapshot.name ?: "прибор"))
        }

        // Cleared before sending, so one confirmation covers exactly one send, whatever its
        // result.
        pending = null
        val result = commands.send(command, timeoutMs)
        return result.fold(
            onSuccess = { reply ->
                ToolOutcome.ok(
                    "Команда отправлена: $command\n" +
                        "Ответ прибора: ${reply.ifBlank { "(пусто)" }}",
                )
            },
            onFailure = { error ->
                ToolOutcome.failed(
                    "Команда не отправлена: ${error.message ?: "прибор не ответил"}. " +
                        "Не повторяй её без нового подтверждения человека.",
                )
            },
        )
    }

    /** Команда приходит от модели как свободный текст, а защита — на совпадении эхом. */
    private fun String.normalize(): String =
        trim().replace(Regex("\\s+"), " ").uppercase()

    private fun confirmationRequest(command: String, device: String): String =
        "ТРЕБУЕТСЯ ПОДТВЕРЖДЕНИЕ. Команда \"$command\" НЕ отправлена: это запись в живой " +
            "прибор ($device). Скажи человеку обычным сообщением, что именно изменится и что он " +
            "увидит, и закончи ход. Если он согласится — повтори ЭТОТ ЖЕ вызов с той же командой, " +
            "и она уйдёт."

    private companion object {
        const val DEFAULT_TIMEOUT_MS = 10_000L
    }
}

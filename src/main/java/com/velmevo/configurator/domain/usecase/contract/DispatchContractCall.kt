/*
 * Turns a plugin's channel call into a JSON envelope string. dispatch first resolves the channel
 * through the registry. It then checks, in order, that the operation is a request, that the plugin
 * holds the required permission and that a handler exists for its namespace and method. Only after
 * that does it parse the arguments and run the handler. Each failed check returns a Failure
 * envelope early instead of throwing, and toMap flattens the envelope into the ok/value or
 * ok/error map that gson serializes.
 */
package com.velmevo.configurator.domain.usecase.contract

import com.velmevo.configurator.domain.model.contract.ContractError
import com.velmevo.configurator.domain.model.contract.ContractErrorCode
import com.velmevo.configurator.domain.model.contract.Envelope
import com.velmevo.configurator.domain.model.contract.OperationKind
import com.velmevo.configurator.domain.model.contract.PluginCallContext
import com.velmevo.configurator.domain.port.contract.ChannelHandler
import com.velmevo.configurator.domain.port.contract.ContractRegistry
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.gson.GsonRepository
import com.velmevo.configurator.domain.util.rethrowIfCancelled

import java.util.UUID

import javax.inject.Inject

/**
 * Принимает вызов канала от плагина, исполняет операцию контракта и возвращает
 * результат как JSON-конверт.
 *
 * Каждая причина отказа получает свой код ошибки.
 */
class DispatchContractCall @Inject constructor(
    private val registry: ContractRegistry,
    private val handlers: Map<String, @JvmSuppressWildcards ChannelHandler>,
    private val gson: GsonRepository,
    private val log: LoggerRepository,
) {
    /** [argsJson] — аргументы вызова в JSON, как они пришли от плагина. */
    suspend operator fun invoke(
        channel: String,
        argsJson: String,
        context: PluginCallContext,
    ): String = dispatch(channel, argsJson, context)
        .let(::toMap)
        .let(gson::toWireJson)

    /**
     * The order of checks decides which code a plugin sees. For example, an event channel the
     * plugin has no permission for still gets UNKNOWN_CHANNEL, not PERMISSION_DENIED.
     */
    private suspend fun dispatch(channel: String, argsJson: String, context: PluginCallContext): Envelope {
        val operation = registry.byChannel(channel)
        if (operation == null) {
            log.w(TAG, "неизвестный канал: $channel (плагин ${context.pluginId})")
            return Envelope.Failure(ContractError(ContractErrorCode.UNKNOWN_CHANNEL))
        }
        // Event channels exist in the registry but cannot be called as requests. They get the same
        // code as an unknown channel, but here the operationId is filled in.
        if (operation.kind == OperationKind.EVENT) {
            log.w(TAG, "канал события вызван как запрос: $channel")
            return Envelope.Failure(ContractError(ContractErrorCode.UNKNOWN_CHANNEL, operation.operationId))
        }
        val permission = operation.permission
        if (permission != null && permission !in context.permissions) {
            // Двойная защита: этой операции нет и в рукопожатии.
            log.w(TAG, "отказано: ${operation.operationId} требует ${permission.value}, " +
                "у плагина ${context.pluginId} его нет")
            return Envelope.Failure(ContractError(ContractErrorCode.PERMISSION_DENIED, operation.operationId))
        }
        // The namespace picks the channel handler and the method picks its operation. A missing
        // namespace and a missing method both end as null and give CAPABILITY_UNAVAILABLE.
        val handler = handlers[operation.namespace]?.operations?.get(operation.method)
        if (handler == null) {
            // Операция есть в контракте, но у хоста нет её обработчика.
            log.d(TAG, "нет реализации: ${operation.operationId}")
            return Envelope.Failure(ContractError(ContractErrorCode.CAPABILITY_UNAVAILABLE, operation.operationId))
        }
        // Arguments are parsed only after all access checks, so a plugin without permission gets
        // PERMISSION_DENIED even when its JSON is malformed.
        val args = try {
            gson.argsFromJson(argsJson)
        } catch (e: Exception) {
            // Разбор аргументов отделён от вызова обработчика, чтобы ответить VALIDATION, а не HOST.
            log.w(TAG, "не разобраны аргументы ${operation.operationId}: ${e.message}")
            return Envelope.Failure(ContractError(ContractErrorCode.VALIDATION, operation.operationId))
        }
        // The try covers both the handler call and the success log line, so an exception from
        // either one becomes a HOST failure.
        return try {
            // В лог идёт только краткое описание результата, без самого значения.
            val result = handler
                .invoke(args, context)
                .also { log.d(TAG, "${context.pluginId}: ${operation.operationId} -> ${describe(it)}") }
            Envelope.Success(result)
        } catch (e: Exception) {
            // This runs before the diagnostic id and the log entry are created, so anything it
            // rethrows leaves this method instead of being turned into a HOST failure.
            rethrowIfCancelled()
            // Наружу уходит только идентификатор, само исключение пишется в лог под ним.
            val diagnosticId = UUID.randomUUID().toString()
            log.e(TAG, "[$diagnosticId] ${operation.operationId} упала", e)
            Envelope.Failure(
                ContractError(
                    code = ContractErrorCode.HOST,
                    operationId = operation.operationId,
                    diagnosticId = diagnosticId,
                ),
            )
        }
    }

    /** Краткое описание значения для лога: тип и размер, без содержимого коллекций и строк. */
    private fun describe(value: Any?): String = when (value) {
        // Map is not a Collection, so it needs its own branch. For example, "abc" logs as
        // String(3), true logs as true, and a three-element list logs as its class simple name
        // followed by (3).
        null -> "null"
        is Collection<*> -> "${value::class.simpleName}(${value.size})"
        is Map<*, *> -> "Map(${value.size})"
        is String -> "String(${value.length})"
        is Boolean, is Number -> value.toString()
        else -> value::class.simpleName ?: "?"
    }

    private fun toMap(envelope: Envelope): Map<String, Any?> = when (envelope) {
        is Envelope.Success -> mapOf("ok" to true, "value" to envelope.value)
        is Envelope.Failure -> mapOf(
            "ok" to false,
            "error" to buildMap {
                // The wire carries the enum constant name, so renaming a ContractErrorCode
                // constant changes what plugins receive.
                put("code", envelope.error.code.name)
                put("message", envelope.error.message)
                // operationId and diagnosticId are added only when they are non-null, while
                // message is always put. An unknown channel therefore has neither of these keys.
                envelope.error.operationId?.let { put("operationId", it) }
                envelope.error.diagnosticId?.let { put("diagnosticId", it) }
            },
        )
    }

    private companion object {
        const val TAG = "DispatchContractCall"
    }
}

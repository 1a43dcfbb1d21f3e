/*
 * Exposes a "device" namespace as a map from operation name to a ContractOperationHandler lambda
 * that receives arguments and a caller context. The queue and cancel operations return fixed empty
 * lists or an ok map. getConnection passes straight through to the plugin bridge. sendCommand
 * reads a string map from the first argument, sends one command with a timeout, and wraps the
 * outcome in an ok map.
 */
package com.velmevo.configurator.domain.usecase.contract.handler

import com.velmevo.configurator.domain.port.contract.ChannelHandler
import com.velmevo.configurator.domain.port.contract.ContractOperationHandler
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.adapter.plugin.PluginBridgeRepository
import javax.inject.Inject

class DeviceChannelHandler @Inject constructor(
    private val device: PluginBridgeRepository,
    private val log: LoggerRepository,
) : ChannelHandler {

    override val namespace = "device"

    override val operations: Map<String, ContractOperationHandler> = mapOf(
        // Стабы: пустые списки и подтверждение без действия.
        "getQueuedCommands" to ContractOperationHandler { _, _ -> emptyList<Any>() },
        "getCommandResults" to ContractOperationHandler { _, _ -> emptyList<Any>() },
        "cancelQueuedCommands" to ContractOperationHandler { _, _ -> mapOf("ok" to true) },
        "cancelQueuedCommand" to ContractOperationHandler { _, _ -> mapOf("ok" to true) },

        "getConnection" to ContractOperationHandler { _, _ -> device.connectionInfo() },

        // Ответ устройства возвращается как value; сбой отправки — как error с типом CommandError.
        "sendCommand" to ContractOperationHandler { args, ctx ->
            val m = args.getStringMap(0)
            val type = m["type"].orEmpty()
            val payload = m["payload"].orEmpty()
            // A missing timeout, or one that does not parse as a Long (for example "5s"), falls
            // back to 5000 ms.
            val timeoutMs = m["timeout"]?.toLongOrNull() ?: DEFAULT_TIMEOUT_MS
            // The payload wins when it is non-empty; with type "ping" and an empty payload, "ping"
            // is sent.
            val command = payload.ifEmpty { type }
            log.d(TAG, "${ctx.pluginId}: sendCommand '$command' (timeout ${timeoutMs})")

            // Result.fold turns a failed send into data instead of rethrowing, so the caller gets
            // a map with "ok" in both outcomes.
            device.sendCommand(command, timeoutMs)
                .fold(
                    onSuccess = { result -> mapOf("ok" to true, "value" to result) },
                    onFailure = { e ->
                        mapOf(
                            "ok" to false,
                            "error" to mapOf(
                                "type" to "CommandError",
                                "message" to (e.message ?: ""),
                            ),
                        )
                    },
                )
        },
    )

    private companion object {
        const val DEFAULT_TIMEOUT_MS = 5000L
        const val TAG = "DeviceChannelHandler"
    }
}

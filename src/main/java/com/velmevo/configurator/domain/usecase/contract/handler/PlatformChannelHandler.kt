/*
 * Handles the `platform` namespace with two operations that only write to the log and return null.
 * One records that a plugin's data has loaded. The other turns a plugin crash report into a single
 * error log line tagged with the plugin id.
 */
package com.velmevo.configurator.domain.usecase.contract.handler

import com.velmevo.configurator.domain.port.contract.ChannelHandler
import com.velmevo.configurator.domain.port.contract.ContractOperationHandler
import com.velmevo.configurator.domain.repository.LoggerRepository
import javax.inject.Inject

/**
 * Namespace `platform` — сигналы состояния самого плагина (не операции
 * над прибором): «данные загружены» и отчёт о сбое плагина.
 */
class PlatformChannelHandler @Inject constructor(
    private val log: LoggerRepository,
) : ChannelHandler {

    override val namespace: String = "platform"

    override val operations: Map<String, ContractOperationHandler> = mapOf(
        "notifyDataReady" to ContractOperationHandler { _, context ->
            log.d(TAG, "${context.pluginId}: данные загружены")
            null
        },
        "reportError" to ContractOperationHandler { args, context ->
            val payload = args.getAnyOrNull(0) as? Map<*, *>
            val message = payload?.get("message") as? String
                ?: args.getAnyOrNull(0)?.toString().orEmpty()
            val name = payload?.get("name") as? String ?: "Error"
            val stack = payload?.get("stack") as? String
            // The stack is appended on its own line only when it is a string. No throwable is
            // passed, so the log carries text only.
            log.e(
                TAG,
                "Plugin[${context.pluginId}] crash: $name: $message" +
                    (stack?.let { "\n$it" } ?: ""),
                null,
            )
            null
        },
    )

    private companion object {
        const val TAG = "PlatformChannelHandler"
    }
}

/*
 * Answers the plugin contract's ui namespace: setBadge turns the first argument into a badge or
 * null and passes it, with the plugin id, to the shared PluginUiState.
 */
package com.velmevo.configurator.domain.usecase.contract.handler

import com.velmevo.configurator.domain.model.contract.PluginCallContext
import com.velmevo.configurator.domain.model.plugin.BadgeVariant
import com.velmevo.configurator.domain.model.plugin.PluginBadge
import com.velmevo.configurator.domain.port.contract.ChannelHandler
import com.velmevo.configurator.domain.port.contract.ContractOperationHandler
import com.velmevo.configurator.domain.port.plugin.PluginUiState
import com.velmevo.configurator.domain.repository.gson.PluginArgs
import javax.inject.Inject

/**
 * Обработчик namespace `ui` контракта плагина:
 * `setBadge` — текстовый бейдж плагина. Состояние хранит [PluginUiState].
 */
class UiChannelHandler @Inject constructor(
    private val uiState: PluginUiState,
) : ChannelHandler {

    override val namespace: String = "ui"

    override val operations: Map<String, ContractOperationHandler> = mapOf(
        "setBadge" to ContractOperationHandler { args, context ->
            uiState.setBadge(context.pluginId, badgeOf(args.getAnyOrNull(0)))
            null
        },
    )

    private fun badgeOf(value: Any?): PluginBadge? {
        // The variant comes only from a map's variant key; for a plain string or number, fromWire
        // receives null.
        val variant = BadgeVariant.fromWire((value as? Map<*, *>)?.get("variant") as? String)
        return badgeTextOf(value)?.let { PluginBadge(it, variant) }
    }

    /**
     * Zero and blank text give null, so no badge is built and null goes to setBadge; numbers are
     * truncated, e.g. 3.7 becomes "3", and a map's text is unwrapped recursively.
     */
    private fun badgeTextOf(value: Any?): String? = when (value) {
        null -> null
        is Map<*, *> -> badgeTextOf(value["text"])
        is Number -> if (value.toDouble() == 0.0) null else value.toLong().toString()
        is String -> value.ifBlank { null }
        else -> null
    }
}

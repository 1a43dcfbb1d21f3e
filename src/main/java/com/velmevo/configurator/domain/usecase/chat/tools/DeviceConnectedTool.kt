/*
 * Reports whether a device is connected, using only DeviceState.snapshot() and never contacting
 * the device. The "connected" line is always present; transport and capabilities lines are added
 * only when non-null. The text is trimmed to drop the last newline.
 */
package com.velmevo.configurator.domain.usecase.chat.tools

import com.velmevo.configurator.domain.model.chat.ToolArgs
import com.velmevo.configurator.domain.model.chat.ToolDefinition
import com.velmevo.configurator.domain.port.chat.HostTool
import com.velmevo.configurator.domain.port.chat.ToolOutcome
import com.velmevo.configurator.domain.port.device.DeviceState

/**
 * `device_isConnected` — компактная проверка, есть ли соединение.
 *
 * Только читает снимок состояния, к устройству не обращается.
 */
class DeviceConnectedTool(
    private val deviceState: DeviceState,
) : HostTool {

    override val definition = ToolDefinition(
        name = "device_isConnected",
        description = "Check whether a device is connected right now. Returns the transport and " +
            "what it supports. Read-only, no device roundtrip.",
    )

    override suspend fun execute(args: ToolArgs): ToolOutcome {
        val state = deviceState.snapshot()

        return ToolOutcome.ok(buildString {
            appendLine("connected: ${state.connected}")
            // The transport's enum name is lowercased. The capabilities summary below is added
            // without a key, whereas DeviceInfoTool prefixes it with transportCapabilities.
            state.transport?.let { appendLine("transport: ${it.name.lowercase()}") }
            state.capabilities?.let { appendLine(it.summary) }
        }.trim())
    }
}

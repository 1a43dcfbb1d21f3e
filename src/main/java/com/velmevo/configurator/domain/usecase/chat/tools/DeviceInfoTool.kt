/*
 * Describes the current device connection as text, taken from one DeviceState snapshot per call.
 * execute hands the snapshot to describe, which returns a fixed message when nothing is connected.
 * Otherwise describe writes one "key: value" line for each non-null field. The outcome is always
 * ok, so a disconnected device reads as information rather than an error.
 */
package com.velmevo.configurator.domain.usecase.chat.tools

import com.velmevo.configurator.domain.model.chat.DeviceSnapshot
import com.velmevo.configurator.domain.model.chat.ToolArgs
import com.velmevo.configurator.domain.model.chat.ToolDefinition
import com.velmevo.configurator.domain.port.chat.HostTool
import com.velmevo.configurator.domain.port.chat.ToolOutcome
import com.velmevo.configurator.domain.port.device.DeviceState

/**
 * `device_getInfo` — снимок состояния соединения с устройством.
 *
 * Только читает снимок состояния и вместе с данными прибора отдаёт
 * `transportCapabilities` — что на самом деле умеет текущее соединение.
 */
class DeviceInfoTool(
    private val deviceState: DeviceState,
) : HostTool {

    override val definition = ToolDefinition(
        name = "device_getInfo",
        description = "Get the connected device: model, firmware, transport, and what this link " +
            "can actually do. `transportCapabilities` states which operations the connection " +
            "supports — `connected: true` alone does NOT mean live diagnostics are possible " +
            "(a remote link carries text commands only). Read-only.",
    )

    override suspend fun execute(args: ToolArgs): ToolOutcome =
        ToolOutcome.ok(describe(deviceState.snapshot()))

    private fun describe(state: DeviceSnapshot): String {
        // This returns before any other field is read, so a name or firmware held in a
        // disconnected snapshot is never printed.
        if (!state.connected) {
            return "connected: false\nNo device is connected. Ask the user to connect one — " +
                "do not guess the model or its settings."
        }

        // Each optional field is written only when it is non-null, so a missing line means the
        // value is unknown, and the lines keep this fixed order.
        return buildString {
            appendLine("connected: true")
            state.name?.let { appendLine("device: $it") }
            state.firmware?.let { appendLine("firmware: $it") }
            state.transport?.let { appendLine("transport: ${it.name.lowercase()}") }
            state.hardGeneration?.let { appendLine("hardGeneration: $it") }
            state.bootGeneration?.let { appendLine("bootGeneration: $it") }
            // The key matches the name transportCapabilities that the tool description points the
            // model to.
            state.capabilities?.let { appendLine("transportCapabilities: ${it.summary}") }
        }.trim()
    }
}

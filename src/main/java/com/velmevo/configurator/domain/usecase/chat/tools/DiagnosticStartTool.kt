/*
 * Exposes starting live diagnostic collection as a chat host tool. execute passes the optional
 * channel list to Diagnostics.start and folds the returned Result into a tool outcome. The success
 * text tells the agent to wait and then read the buffer, since data only accumulates over time.
 */
package com.velmevo.configurator.domain.usecase.chat.tools

import com.velmevo.configurator.domain.model.chat.ToolArgs
import com.velmevo.configurator.domain.model.chat.ToolDefinition
import com.velmevo.configurator.domain.port.chat.HostTool
import com.velmevo.configurator.domain.port.chat.ToolOutcome
import com.velmevo.configurator.domain.port.diagnostic.Diagnostics

/**
 * Starts collecting live diagnostics into the runtime buffer.
 */
internal class DiagnosticStartTool(
    private val diagnostics: Diagnostics,
) : HostTool {

    override val definition = ToolDefinition(
        name = "diagnostic_start",
        description = "Start collecting live diagnostics from the device. Data " +
            "accumulates in a buffer; read it with diagnostic_getBuffer AFTER " +
            "waiting. Requires a direct (USB or Bluetooth) connection — a remote " +
            "link cannot stream diagnostics.",
        parametersJson = """{"type":"object","properties":{
  "channels":{"type":"array","items":{"type":"string"},
    "description":"Channel ids or names to collect. Omit to collect everything known."}
},"required":[]}""",
    )

    override suspend fun execute(args: ToolArgs): ToolOutcome {
        // The list is used without a null check; an empty list is passed to start unchanged and is
        // reported below as collecting all channels.
        val channels = args.strings("channels")
        return diagnostics.start(channels).fold(
            onSuccess = {
                ToolOutcome.ok(
                    "Сбор запущен" +
                        (if (channels.isEmpty()) " по всем каналам" else ": ${channels.joinToString()}") +
                        ". Данные копятся — подожди (инструмент wait), потом читай буфер.",
                )
            },
            onFailure = { ToolOutcome.failed(it.message ?: "Сбор не запущен") },
        )
    }
}

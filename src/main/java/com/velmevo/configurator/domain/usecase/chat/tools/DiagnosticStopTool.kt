/*
 * Stops diagnostic collection as a chat host tool. It takes no arguments and replies with success
 * whenever Diagnostics.stop returns normally.
 */
package com.velmevo.configurator.domain.usecase.chat.tools

import com.velmevo.configurator.domain.model.chat.ToolArgs
import com.velmevo.configurator.domain.model.chat.ToolDefinition
import com.velmevo.configurator.domain.port.chat.HostTool
import com.velmevo.configurator.domain.port.chat.ToolOutcome
import com.velmevo.configurator.domain.port.diagnostic.Diagnostics

/** Halts collection. The already-collected buffer is kept and stays readable. */
internal class DiagnosticStopTool(
    private val diagnostics: Diagnostics,
) : HostTool {

    override val definition = ToolDefinition(
        name = "diagnostic_stop",
        description = "Stop collecting diagnostics. The buffer is kept and stays " +
            "readable.",
    )

    override suspend fun execute(args: ToolArgs): ToolOutcome {
        // The reply does not check whether collection was running, so calling this after
        // collection has already stopped gives the same text.
        diagnostics.stop()
        return ToolOutcome.ok("Сбор остановлен, буфер сохранён.")
    }
}

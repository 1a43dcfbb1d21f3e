/*
 * Reports, as a chat host tool, whether Diagnostics is collecting and how many entries are
 * buffered out of the buffer's capacity, so the agent can check before reading.
 */
package com.velmevo.configurator.domain.usecase.chat.tools

import com.velmevo.configurator.domain.model.chat.ToolArgs
import com.velmevo.configurator.domain.model.chat.ToolDefinition
import com.velmevo.configurator.domain.port.chat.HostTool
import com.velmevo.configurator.domain.port.chat.ToolOutcome
import com.velmevo.configurator.domain.port.diagnostic.Diagnostics

/** Read-only: whether collection is running and how full the buffer is. */
internal class DiagnosticStatusTool(
    private val diagnostics: Diagnostics,
) : HostTool {

    override val definition = ToolDefinition(
        name = "diagnostic_getStatus",
        description = "Whether collection is running and how much is buffered. Use it " +
            "to decide if there is anything to read yet, instead of polling the buffer.",
    )

    override suspend fun execute(args: ToolArgs): ToolOutcome {
        // size and maxSize in the reply come from this single stats call, while isActive is
        // queried separately.
        val stats = diagnostics.stats()
        return ToolOutcome.ok(
            "active: ${diagnostics.isActive()}\n" +
                "buffered: ${stats.size} из ${stats.maxSize}",
        )
    }
}

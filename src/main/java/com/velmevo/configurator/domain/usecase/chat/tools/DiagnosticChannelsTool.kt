/*
 * Lists the diagnostic channels that Diagnostics.channels() reports, one "id — name" line each, so
 * the model can name real channels when starting diagnostics. An empty list produces a message
 * telling the model not to invent names, instead of an empty answer.
 */
package com.velmevo.configurator.domain.usecase.chat.tools

import com.velmevo.configurator.domain.model.chat.ToolArgs
import com.velmevo.configurator.domain.model.chat.ToolDefinition
import com.velmevo.configurator.domain.port.chat.HostTool
import com.velmevo.configurator.domain.port.chat.ToolOutcome
import com.velmevo.configurator.domain.port.diagnostic.Diagnostics

/**
 * `diagnostic_getChannels` — список каналов, которые знает описание прибора.
 *
 * Пустой список означает, что описание прибора ещё не загружено или прибор
 * не подключён.
 */
class DiagnosticChannelsTool(
    private val diagnostics: Diagnostics,
) : HostTool {

    override val definition = ToolDefinition(
        name = "diagnostic_getChannels",
        description = "List diagnostic channels this device supports. Call it before " +
            "diagnostic_start if you intend to name channels — do not guess their names.",
    )

    override suspend fun execute(args: ToolArgs): ToolOutcome {
        // The channel list is fetched on every call and not cached, so it follows whatever
        // description is loaded at that moment.
        val channels = diagnostics.channels()

        if (channels.isEmpty()) {
            return ToolOutcome.ok(
                "Каналы неизвестны: описание прибора ещё не загружено или прибор не подключён. " +
                    "Не выдумывай названия."
            )
        }

        // The lines keep the order channels() returns.
        return ToolOutcome.ok(channels.joinToString("\n") { "${it.id} — ${it.name}" })
    }
}

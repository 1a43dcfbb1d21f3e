/*
 * Returns the newest diagnostic records as raw text, one record per line, taken from
 * Diagnostics.tail. The count comes from the limit argument and defaults to 50. An empty result
 * gets its own message, so the model waits and reads again instead of deciding that collection has
 * failed.
 */
package com.velmevo.configurator.domain.usecase.chat.tools

import com.velmevo.configurator.domain.model.chat.ToolArgs
import com.velmevo.configurator.domain.model.chat.ToolDefinition
import com.velmevo.configurator.domain.port.chat.HostTool
import com.velmevo.configurator.domain.port.chat.ToolOutcome
import com.velmevo.configurator.domain.port.diagnostic.Diagnostics

/**
 * `diagnostic_getBuffer` — сырые записи диагностики.
 *
 * Берётся хвост буфера, а не голова: свежее важнее того, что было раньше.
 *
 * Пустой буфер сразу после старта сбора — нормальное состояние (данные ещё
 * не пришли), и об этом сказано явно.
 */
class DiagnosticBufferTool(
    private val diagnostics: Diagnostics,
) : HostTool {

    override val definition = ToolDefinition(
        name = "diagnostic_getBuffer",
        description = "Read the most recent diagnostic records. Returns the TAIL of the buffer " +
            "(newest last) — that is what explains what is happening now. An empty result means " +
            "nothing has arrived yet, not that collection is broken.",
        parametersJson = """
            {"type":"object","properties":{
              "limit":{"type":"number","description":"How many recent records (1-200, default 50)."}
            },"required":[]}
        """.trimIndent(),
    )

    override suspend fun execute(args: ToolArgs): ToolOutcome {
        // Only a missing value is replaced by DEFAULT_LIMIT; any number that is given goes to tail
        // unchanged.
        val limit = args.int("limit") ?: DEFAULT_LIMIT
        val records = diagnostics.tail(limit)

        if (records.isEmpty()) {
            return ToolOutcome.ok(
                "Буфер пуст. Если сбор только запущен — подожди и прочитай снова; пустота может " +
                    "значить и то, что прибор молчит по этим каналам."
            )
        }

        // Only each record's raw text is kept, in the order tail returns them, joined by newlines
        // with none after the last record.
        return ToolOutcome.ok(records.joinToString("\n") { it.raw })
    }

    private companion object {
        const val DEFAULT_LIMIT = 50
    }
}

/*
 * Exposes a case-insensitive substring search over the diagnostics buffer as a chat host tool. The
 * definition advertises a required query and an optional limit. execute scans only the window
 * returned by Diagnostics.tail and answers with the matching raw lines joined by newlines. A miss
 * is reported as a successful outcome, so the agent treats absence as an answer rather than an
 * error.
 */
package com.velmevo.configurator.domain.usecase.chat.tools

import com.velmevo.configurator.domain.model.chat.ToolArgs
import com.velmevo.configurator.domain.model.chat.ToolDefinition
import com.velmevo.configurator.domain.port.chat.HostTool
import com.velmevo.configurator.domain.port.chat.ToolOutcome
import com.velmevo.configurator.domain.port.diagnostic.Diagnostics

/**
 * Searches the collected diagnostic log for a substring (case-insensitive).
 *
 * Only the latest [MAX_SCAN] entries are scanned, and the match list is
 * capped per call.
 */
internal class DiagnosticSearchTool(
    private val diagnostics: Diagnostics,
) : HostTool {

    override val definition = ToolDefinition(
        name = "diagnostic_search",
        description = "Search the diagnostic buffer for a substring " +
            "(case-insensitive). Use it instead of reading the whole buffer " +
            "when you know what you are looking for. An empty result is an " +
            "ANSWER — it means the buffer does not contain it.",
        parametersJson = """{"type":"object","properties":{
  "query":{"type":"string","description":"Substring to look for, e.g. \"TimeOut\" or \"CAN\"."},
  "limit":{"type":"number","description":"Max matches to return (1-100, default $DEFAULT_LIMIT)."}
},"required":["query"]}""",
    )

    override suspend fun execute(args: ToolArgs): ToolOutcome {
        val query = args.string("query")
            ?: return ToolOutcome.failed("Не указан аргумент \"query\".")
        // A missing limit becomes 30, and out-of-range values are clamped, so 0 gives 1 and 500
        // gives 100.
        val limit = (args.int("limit") ?: DEFAULT_LIMIT).coerceIn(1, MAX_LIMIT)

        val window = diagnostics.tail(MAX_SCAN)
        // Filtering runs before takeLast, so with 50 matches in the 200-entry window and a limit
        // of 30, the last 30 matches are kept in window order.
        val matches = window.filter { it.raw.contains(query, ignoreCase = true) }.takeLast(limit)

        // No match still goes through ok rather than failed, with text telling the agent not to
        // invent content or repeat the same query.
        return if (matches.isEmpty()) {
            ToolOutcome.ok(
                "\"$query\" в буфере не встречается. Это ответ, а не сбой: " +
                    "не придумывай содержимое и не повторяй тот же запрос.",
            )
        } else {
            ToolOutcome.ok(matches.joinToString("\n") { it.raw })
        }
    }

    private companion object {
        const val MAX_SCAN = 200
        const val DEFAULT_LIMIT = 30
        const val MAX_LIMIT = 100
    }
}

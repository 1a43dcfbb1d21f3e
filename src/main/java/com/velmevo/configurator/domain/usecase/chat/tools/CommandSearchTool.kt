/*
 * Answers a command-search request from the device command catalogue as plain text. On each call,
 * execute reads the catalogue and returns an explanatory message instead of results when the
 * catalogue is empty or nothing matches. Otherwise it filters with a case-insensitive substring
 * test, ranks with score and cuts the list to the limit. Both matches and score expect the query
 * to be already trimmed and lowercased by execute. Every branch returns ToolOutcome.ok, so a miss
 * reaches the caller as an ordinary answer, not a failure.
 */
package com.velmevo.configurator.domain.usecase.chat.tools

import com.velmevo.configurator.domain.model.chat.CatalogCommand
import com.velmevo.configurator.domain.model.chat.ToolArgs
import com.velmevo.configurator.domain.model.chat.ToolDefinition
import com.velmevo.configurator.domain.port.chat.HostTool
import com.velmevo.configurator.domain.port.chat.ToolOutcome
import com.velmevo.configurator.domain.port.commands.CommandCatalog

/**
 * `commands_search` — найти команду из каталога устройства.
 *
 * Без параметров `query` — первая страница справочника целиком.
 */
class CommandSearchTool(
    private val catalog: CommandCatalog,
) : HostTool {

    /**
     * The schema lists no required properties, so execute has to cope with both query and limit
     * being absent.
     */
    override val definition = ToolDefinition(
        name = "commands_search",
        description = "Search the device command catalogue — the same list the command terminal " +
            "autocompletes from. Use it BEFORE device_sendCommand: it gives the real command " +
            "name and how many parameters it takes. NEVER invent a command name. Read-only.",
        parametersJson = """
            {"type":"object","properties":{
              "query":{"type":"string","description":"Name or keyword: \"CANREGIME\", \"bttag\", \"apn\", \"reset\"."},
              "limit":{"type":"number","description":"Max results (1-25, default 10)."}
            },"required":[]}
        """.trimIndent(),
    )

    override suspend fun execute(args: ToolArgs): ToolOutcome {
        // The catalogue is read fresh on each call, and its size is reused in the no-match
        // message.
        val all = catalog.visibleCommands()

        // This is checked before the arguments are parsed, so an empty catalogue gets the "device
        // not connected" message whatever the query was.
        if (all.isEmpty()) {
            return ToolOutcome.ok(
                "Справочник команд пуст: прибор не подключён, поэтому неизвестно, " +
                    "какие команды он понимает. Попроси человека подключить прибор и НЕ угадывай " +
                    "названия команд."
            )
        }

        // Normalising the query once here lets matches and score use plain contains and
        // startsWith. A missing or blank query becomes an empty string, which selects the whole
        // catalogue below.
        val query = args.string("query")?.trim()?.lowercase().orEmpty()
        // A missing limit gives 10, 0 becomes 1 and 40 becomes 25.
        val limit = (args.int("limit") ?: DEFAULT_LIMIT).coerceIn(1, MAX_LIMIT)

        // With an empty query every score is 0, and sortedByDescending is stable, so the first
        // `limit` commands come out in catalogue order.
        val matched = if (query.isEmpty()) all else all.filter { it.matches(query) }

        if (matched.isEmpty()) {
            return ToolOutcome.ok(
                "По запросу \"$query\" ничего нет. В справочнике этого прибора ${all.size} " +
                    "команд — промах обычно значит, что такой команды у этой прошивки нет, а не " +
                    "что имя написано иначе. Попробуй одно короткое слово; если снова мимо — скажи " +
                    "человеку, что команда недоступна, вместо того чтобы отправлять догадку."
            )
        }

        // For the query "apn": a command "APN" scores 100, "APNSET" 50, "SETAPN" 25, one found
        // only by name 10, and one found only by hint or parameter name 1.
        val shown = matched
            .sortedByDescending { it.score(query) }
            .take(limit)

        return ToolOutcome.ok(buildString {
            // The header gives both the total number of matches and the number listed, so the
            // caller can tell when results were cut off, as in "найдено 30, показано 10".
            appendLine("найдено ${matched.size}, показано ${shown.size}:")
            for (command in shown) {
                append("- ").append(command.testCommand)
                // The mode and the parameter count appear only when present, so a line without a
                // count means the command takes no parameters.
                command.mode?.let { append(" [$it]") }
                append(" — ").append(command.name)
                if (command.params.isNotEmpty()) {
                    append(", параметров: ").append(command.params.size)
                }
                appendLine()
            }
        }.trim())
    }

    /**
     * Checks testCommand, name, hint (a null hint counts as empty) and then parameter names, and
     * stops at the first hit. Only the catalogue side is lowercased, so the query must already be
     * lowercase.
     */
    private fun CatalogCommand.matches(query: String): Boolean {
        if (testCommand.lowercase().contains(query)) return true
        if (name.lowercase().contains(query)) return true
        if ((hint ?: "").lowercase().contains(query)) return true
        return params.any { it.name.lowercase().contains(query) }
    }

    /** Грубый скоринг: точное и начало имени — выше, чем вхождение где-то в тексте. */
    private fun CatalogCommand.score(query: String): Int {
        if (query.isEmpty()) return 0
        if (testCommand.equals(query, ignoreCase = true)) return 100
        val command = testCommand.lowercase()
        // The branches go from most to least specific, so each command gets the highest tier it
        // reaches.
        return when {
            command.startsWith(query) -> 50
            command.contains(query) -> 25
            name.lowercase().contains(query) -> 10
            else -> 1
        }
    }

    private companion object {
        const val DEFAULT_LIMIT = 10
        const val MAX_LIMIT = 25
    }
}

/*
 * Answers a model's request for the full signature of one command by looking it up in the device's
 * visible command catalog and rendering it as plain text lines. execute reads the "command"
 * argument and fails only when it is absent. An empty catalog or an unresolvable name still yields
 * an ok reply carrying guidance text. resolve tries an exact case-insensitive name first, then
 * splits off trailing digits to find a "[X]" slot template. describe prints the resolved name, its
 * template, metadata and numbered parameters.
 */
package com.velmevo.configurator.domain.usecase.chat.tools

import com.velmevo.configurator.domain.model.chat.CatalogCommand
import com.velmevo.configurator.domain.model.chat.ToolArgs
import com.velmevo.configurator.domain.model.chat.ToolDefinition
import com.velmevo.configurator.domain.port.chat.HostTool
import com.velmevo.configurator.domain.port.chat.ToolOutcome
import com.velmevo.configurator.domain.port.commands.CommandCatalog

/**
 * The parameter signature of ONE command, so the model can compose
 * `device_sendCommand` strings with the exact parameter order and value domain
 * taken from the catalog.
 */
class CommandGetTool(
    private val catalog: CommandCatalog,
) : HostTool {

    /**
     * The schema marks "command" as required, but execute still checks for its absence itself.
     */
    override val definition = ToolDefinition(
        name = "commands_get",
        description = "Get the full signature of ONE command: setup template, every " +
            "parameter with type, range, unit, default and the allowed values for " +
            "list parameters. Call it before composing a device_sendCommand string so " +
            "the parameter order and value domain are exact. Accepts the slot form " +
            "too (\"BTTAG5\"). Read-only.",
        parametersJson = """
            {"type":"object","properties":{
              "command":{"type":"string","description":"Command name as typed on the device: \"CANREGIME\", \"APN\", \"BTTAG5\"."}
            },"required":["command"]}
        """.trimIndent(),
    )

    override suspend fun execute(args: ToolArgs): ToolOutcome {
        // A missing argument is the only failed outcome here; every later branch returns ok so the
        // model reads the guidance text.
        val requested = args.string("command")?.trim()
            ?: return ToolOutcome.failed("Не указан аргумент \"command\".")

        val pool = catalog.visibleCommands()
        // Checked before resolution so an empty catalog gets its own reply instead of the generic
        // not-found text.
        if (pool.isEmpty()) {
            return ToolOutcome.ok(
                "Справочник команд пуст: прибор не подключён, поэтому неизвестно, какие " +
                    "команды он понимает. Попроси человека подключить прибор и НЕ угадывай " +
                    "названия команд.",
            )
        }

        // An unresolved name returns ok with advice to use commands_search, not a failure.
        val resolved = resolve(pool, requested)
            ?: return ToolOutcome.ok(
                "\"$requested\" нет в справочнике этого прибора. Найди настоящее " +
                    "имя через commands_search. Если и поиск промахнётся — такой " +
                    "команды у этой прошивки нет, так и скажи, вместо того чтобы " +
                    "отправлять её наугад.",
            )

        return ToolOutcome.ok(describe(resolved.command, resolved.slotIndex))
    }

    // ── Resolution ─────────────────────────────────────────────────────────────

    private data class Resolved(val command: CatalogCommand, val slotIndex: Int?)

    /**
     * Resolves both the plain name and the slot form. "BTTAG5" is the template
     * "BTTAG[X]" with the index written out flat.
     */
    private fun resolve(pool: List<CatalogCommand>, requested: String): Resolved? {
        /**
         * An exact match wins over slot parsing, so a command whose real name ends in digits is
         * returned as itself with no slot index.
         */
        pool.firstOrNull { it.testCommand.equals(requested, ignoreCase = true) }
            ?.let { return Resolved(it, slotIndex = null) }

        /**
         * The lazy prefix with anchored digits takes the whole trailing run, e.g. "bttag15"
         * becomes "BTTAG15", giving prefix "BTTAG" and digits "15". A name with no trailing digits
         * gives no match.
         */
        val match = Regex("""^(.*?)(\d+)$""").find(requested.uppercase()) ?: return null
        val prefix = match.groupValues[1]
        /**
         * toIntOrNull yields null for a digit run too large for Int, so such a request resolves to
         * nothing.
         */
        val index = match.groupValues[2].toIntOrNull() ?: return null

        /**
         * For "BTTAG15" this looks for a catalog entry "BTTAG[X]", compared case-insensitively.
         */
        val template = pool.firstOrNull { it.testCommand.equals("$prefix[X]", ignoreCase = true) }
            ?: return null

        // An index outside the template's slot range is not resolved.
        val slots = template.slotRange
        /**
         * A template without slotRange accepts any index.
         */
        if (slots != null && index !in slots) return null

        return Resolved(template, slotIndex = index)
    }

    // ── Rendering ──────────────────────────────────────────────────────────────

    private fun describe(command: CatalogCommand, slotIndex: Int?): String = buildString {
        val displayed = if (slotIndex != null) {
            // Substitutes the requested index, e.g. "BTTAG[X]" with 5 becomes "BTTAG5".
            command.testCommand.replace("[X]", slotIndex.toString())
                .takeUnless { it == command.testCommand }
                ?: command.testCommand
        } else {
            command.testCommand
        }
        appendLine("command: $displayed")
        // The template line appears only when substitution changed the displayed name.
        if (displayed != command.testCommand) appendLine("template: ${command.testCommand}")
        appendLine("name: ${command.name}")
        command.mode?.let { appendLine("mode: $it") }
        command.hint?.let { appendLine("hint: $it") }
        command.setupTemplate?.let { appendLine("setupTemplate: $it") }
        command.slotRange?.let {
            appendLine("slotRange: ${it.first}..${it.last}")
        }

        if (command.params.isEmpty()) {
            appendLine("params: нет")
        } else {
            appendLine("params:")
            // Parameters are numbered from 1 in catalog order, which is the order a
            // device_sendCommand string must follow.
            command.params.forEachIndexed { i, param ->
                append("  ${i + 1}. ${param.name}: ${param.type}")
                param.dimension?.let { append(" [$it]") }
                if (param.min != null || param.max != null) {
                    // A missing bound prints as "…", e.g. min 0 with no max gives "(0..…)".
                    append(" (${param.min ?: "…"}..${param.max ?: "…"})")
                }
                param.default?.let { append(", по умолчанию $it") }
                param.hint?.let { append(" — $it") }
                if (param.options.isNotEmpty()) {
                    append("; допустимые значения: ")
                    // Options are listed as value=name pairs joined by the default ", " separator.
                    append(param.options.joinToString { "${it.value}=${it.name}" })
                }
                appendLine()
            }
        }
    }.trim()
}

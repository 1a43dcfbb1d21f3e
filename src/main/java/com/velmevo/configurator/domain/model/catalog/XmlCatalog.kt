/*
 * Builds a command catalog from XML settings groups and finds JSON catalog items that are absent
 * from it. xmlCatalogEntries keeps the first command for each trimmed, case-insensitive test
 * command, and replaces blank fields with a fallback or null. jsonEntriesMissingFrom matches JSON
 * items against those entries by the same uppercase key.
 */
package com.velmevo.configurator.domain.model.catalog

import com.velmevo.configurator.domain.models.SettingsGroup

/** Извлекает из дерева XML уникальные команды (по test_command) с параметрами. */
fun xmlCatalogEntries(groups: List<SettingsGroup>): List<XmlCatalogEntry> {
    val seen = LinkedHashSet<String>()
    val result = mutableListOf<XmlCatalogEntry>()
    groups.forEach { group ->
        group.commands.forEach { cmd ->
            val test = cmd.testCommand.trim()
            if (test.isEmpty()) return@forEach
            val key = test.uppercase()
            // The first occurrence wins, so "at+x" appearing after "AT+X" is skipped.
            if (!seen.add(key)) return@forEach
            result += XmlCatalogEntry(
                testCommand = test,
                name = cmd.name.trim().ifEmpty { test },
                hint = cmd.hint?.trim()?.ifEmpty { null },
                setupTemplate = cmd.setupTemplate.trim().ifEmpty { null },
                params = cmd.params.map { XmlCatalogParam(it.name, it.type, it.defaultValue) },
            )
        }
    }
    return result
}

/** Команды из JSON-каталога, которых нет в XML. */
fun <T> jsonEntriesMissingFrom(
    xmlEntries: List<XmlCatalogEntry>,
    jsonEntries: List<T>,
    testCommandOf: (T) -> String?,
): List<T> {
    val xmlCodes = xmlEntries.mapTo(LinkedHashSet()) { it.testCommand.uppercase() }
    return jsonEntries.filter { item ->
        val t = testCommandOf(item)?.trim()?.uppercase()
        // Null or blank test commands always count as missing, since they cannot match any key.
        t.isNullOrEmpty() || t !in xmlCodes
    }
}

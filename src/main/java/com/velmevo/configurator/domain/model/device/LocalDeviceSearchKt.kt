@file:JvmName("LocalDeviceSearchKt")

package com.velmevo.configurator.domain.model.device

/**
 * Совпала ли строка поиска [query] хоть с одним полем [fields] без учёта
 * регистра и пробельных символов. Пустой запрос совпадает всегда.
 */
fun matchesDeviceSearch(query: String, vararg fields: String?): Boolean {
    val needle = squeeze(query)
    // A whitespace-only query squeezes to empty and matches everything.
    if (needle.isEmpty()) return true
    // Null fields never match. Query "ab 12" matches field "xAB12".
    return fields.any { field -> field?.let(::squeeze)?.contains(needle) == true }
}

/**
 * Нормальная форма для сравнения: нижний регистр, все пробельные символы
 * убраны.
 */
private fun squeeze(text: String): String = buildString(text.length) {
    for (ch in text) {
        if (!ch.isWhitespace()) {
            append(ch)
        }
    }
}.lowercase()

package com.velmevo.configurator.domain.usecase.script

import com.velmevo.configurator.domain.model.script.DeviceScript
import javax.inject.Inject

/**
 * Парсит ответ `SCRIPT:` на команду `script`: записи через `;`, между именем
 * и размером запятая; `Nothing` значит скриптов нет. Чистая функция, без обмена
 * с устройством.
 */
class ParseScriptList @Inject constructor() {

    operator fun invoke(response: String): List<DeviceScript> {
        // Without a colon the prefix is empty, so a reply lacking the SCRIPT header yields an
        // empty list, not an error.
        if (!isList(response)) {
            return emptyList()
        }
        return response.substringAfter(':')
            .split(';')
            .mapNotNull { parseEntry(it.trim()) }
    }

    /** True when the reply is headed `SCRIPT:`, the list's own header. */
    fun isList(response: String): Boolean =
        response.substringBefore(':', "").trim().equals(HEADER, ignoreCase = true)

    private fun parseEntry(entry: String): DeviceScript? {
        if (entry.isEmpty()) return null
        val name = entry.substringBefore(',').trim()
        // Empty entries, such as one after a trailing ';', and the "Nothing" marker are dropped.
        if (name.isEmpty() || name.equals(NOTHING, ignoreCase = true)) return null
        // A missing or non-numeric size gives null, so "a,x" still yields a script named "a".
        val sizeBytes = entry.substringAfter(',', "").trim().toIntOrNull()
        return DeviceScript(name, sizeBytes)
    }

    private companion object {
        const val HEADER = "SCRIPT"
        const val NOTHING = "Nothing"
    }
}

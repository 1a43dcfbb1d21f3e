/*
 * Turns a tool call name and its JSON arguments into a ToolPresentation: a verb string resource
 * plus an optional short argument preview. VERBS picks the label and which argument key to show,
 * and argumentOf pulls that field out of the JSON as a trimmed, length-capped string.
 */
@file:JvmName("ToolPresentationKt")

package com.velmevo.configurator.ui.component.chat

import com.velmevo.configurator.R
import com.google.gson.JsonParser

/**
 * Cap on preview length, counting the ellipsis: a 50-character value becomes its first 39
 * characters plus "…", 40 in total.
 */
private const val MAX_ARG_LENGTH = 40

/** Подпись вызова и ключ аргумента, который показывается рядом с ней. */
private data class Verb(val label: Int, val argKey: String? = null)

/* === Таблица вызовов === */

private val VERBS = mapOf(
    "device_getInfo" to Verb(R.string.chat_verb_device),
    "device_isConnected" to Verb(R.string.chat_verb_device),
    "device_sendCommand" to Verb(R.string.chat_verb_command, argKey = "command"),
    "commands_search" to Verb(R.string.chat_verb_search, argKey = "query"),
    "commands_get" to Verb(R.string.chat_verb_command_info, argKey = "command"),
    "diagnostic_start" to Verb(R.string.chat_verb_diagnostics_start),
    "diagnostic_stop" to Verb(R.string.chat_verb_diagnostics_stop),
    "diagnostic_getStatus" to Verb(R.string.chat_verb_diagnostics),
    "diagnostic_getChannels" to Verb(R.string.chat_verb_diagnostics_channels),
    "diagnostic_getBuffer" to Verb(R.string.chat_verb_diagnostics_read),
    "diagnostic_search" to Verb(R.string.chat_verb_search_diagnostics, argKey = "query"),
    "wait" to Verb(R.string.chat_verb_wait, argKey = "seconds"),
)

/* === Функции === */

/** Глагол вызова + короткий аргумент (если инструмент его принимает). */
fun presentationOf(toolName: String, argumentsJson: String): ToolPresentation {
    /**
     * Names missing from VERBS show the raw tool name as the preview, without trimming or the
     * length cap.
     */
    val verb = VERBS[toolName] ?: return ToolPresentation(R.string.chat_verb_unknown, toolName)
    return ToolPresentation(
        verb = verb.label,
        argPreview = verb.argKey?.let { argumentOf(argumentsJson, it) },
    )
}

private fun argumentOf(argumentsJson: String, key: String): String? {
    // Malformed JSON yields null here instead of throwing, so it gives no preview.
    val obj = runCatching { JsonParser.parseString(argumentsJson) }.getOrNull()
    if (obj == null || !obj.isJsonObject) return null
    // Only primitive values count, so objects, arrays and JSON null give no preview. A numeric
    // "seconds" of 5 comes back as the string "5".
    val value = obj.asJsonObject.get(key)?.takeIf { it.isJsonPrimitive }?.asString ?: return null
    // Values that are blank after trimming give no preview rather than an empty one.
    val trimmed = value.trim().ifEmpty { return null }
    return if (trimmed.length <= MAX_ARG_LENGTH) trimmed else trimmed.take(MAX_ARG_LENGTH - 1) + "…"
}

/*
 * Null-tolerant Gson accessors for the chunk parser: each reads a key or element and returns null
 * when it is absent, JSON null or of another kind, so callers chain with ?. instead of catching
 * cast errors.
 */
@file:JvmName("OpenAiWireKt")

package com.velmevo.configurator.data.adapter.chat

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/** Значение строкового примитива JSON или null для всего остального. */
internal fun JsonElement.asStringOrNull(): String? =
    if (isJsonPrimitive && asJsonPrimitive.isString) asString else null

internal fun objectOrNull(element: JsonElement): JsonObject? =
    if (element.isJsonObject) element.asJsonObject else null

internal fun objectOrNull(obj: JsonObject, key: String): JsonObject? =
    obj[key]?.takeIf { it.isJsonObject }?.asJsonObject

/**
 * The copy gives callers Kotlin list operations such as firstOrNull and mapIndexedNotNull.
 */
internal fun arrayOrNull(obj: JsonObject, key: String): List<JsonElement>? =
    obj[key]?.takeIf { it.isJsonArray }?.asJsonArray?.toList()

internal fun stringOrNull(obj: JsonObject, key: String): String? =
    obj[key]?.takeIf { !it.isJsonNull }?.asStringOrNull()

internal fun intOrNull(obj: JsonObject, key: String): Int? {
    val value = obj[key] ?: return null
    if (value.isJsonNull) return null
    // Only real JSON numbers pass, so a quoted "3" yields null rather than 3.
    return if (value.isJsonPrimitive && value.asJsonPrimitive.isNumber) value.asInt else null
}

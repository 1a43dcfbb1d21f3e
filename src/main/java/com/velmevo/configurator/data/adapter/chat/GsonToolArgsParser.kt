/*
 * Turns a tool-call arguments string into ToolArgs by parsing it as JSON with Gson and converting
 * the top-level object into nested Kotlin maps, lists and scalars. parse checks the input and
 * wraps the outcome in a Result, while toMap and unwrap recurse over the tree together.
 */
package com.velmevo.configurator.data.adapter.chat

import com.velmevo.configurator.domain.model.chat.ToolArgs
import com.velmevo.configurator.domain.port.chat.ToolArgsParser
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

internal class GsonToolArgsParser : ToolArgsParser {

    override fun parse(argumentsJson: String): Result<ToolArgs> {
        val text = argumentsJson.trim()
        // Blank or whitespace-only input counts as no arguments, not an error.
        if (text.isEmpty()) return Result.success(ToolArgs.EMPTY)
        val parsed = runCatching { JsonParser.parseString(text) }
        if (parsed.isFailure) {
            return Result.failure(IllegalArgumentException("аргументы не разобраны как JSON"))
        }
        val element = parsed.getOrNull()
        // Valid JSON that is an array, a scalar such as 42, or null is rejected here.
        if (element == null || !element.isJsonObject) {
            return Result.failure(IllegalArgumentException("аргументы должны быть объектом JSON"))
        }
        return Result.success(ToolArgs(toMap(element.asJsonObject)))
    }

    private fun toMap(obj: JsonObject): Map<String, Any?> =
        obj.entrySet().associate { (key, value) -> key to unwrap(value) }

    private fun unwrap(element: JsonElement): Any? = when {
        element.isJsonNull -> null
        element.isJsonObject -> toMap(element.asJsonObject)
        element.isJsonArray -> element.asJsonArray.map { unwrap(it) }
        else -> {
            val primitive = element.asJsonPrimitive
            when {
                primitive.isBoolean -> primitive.asBoolean
                // Every number becomes a Double, so 3 arrives as 3.0.
                primitive.isNumber -> primitive.asDouble
                else -> primitive.asString
            }
        }
    }
}

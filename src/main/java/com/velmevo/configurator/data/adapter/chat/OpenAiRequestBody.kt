package com.velmevo.configurator.data.adapter.chat

import com.velmevo.configurator.domain.model.chat.ChatMessage
import com.velmevo.configurator.domain.model.chat.MessagePart
import com.velmevo.configurator.domain.model.chat.Role
import com.velmevo.configurator.domain.model.chat.ToolDefinition
import com.velmevo.configurator.domain.port.chat.LlmRequest
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.util.Base64

/**
 * Тело запроса `chat/completions` в формате OpenAI для потокового ответа ([LlmRequest] → JSON).
 *
 * Системный промпт идёт первым сообщением. Вопрос пользователя без картинок уходит строкой, с
 * картинками — массивом частей (`text` и `image_url` с data-URL). Файлы передаются текстом.
 * Ассистент несёт свои `tool_calls`, ответ инструмента — `tool_call_id`.
 */
internal object OpenAiRequestBody {

    fun build(request: LlmRequest): String = JsonObject().apply {
        addProperty("model", request.model)
        addProperty("stream", true)
        // Учёт токенов приходит отдельным чанком в конце потока.
        add("stream_options", JsonObject().apply { addProperty("include_usage", true) })
        add("messages", JsonArray().apply {
            add(textMessage("system", request.systemPrompt))
            request.messages.forEach { add(message(it)) }
        })
        // Пустой список инструментов не отправляется: часть провайдеров его отвергает.
        if (request.tools.isNotEmpty()) {
            add("tools", JsonArray().apply { request.tools.forEach { add(tool(it)) } })
        }
    }.toString()

    private fun message(message: ChatMessage): JsonObject = when (message.role) {
        Role.SYSTEM -> textMessage("system", message.text)
        Role.USER -> JsonObject().apply {
            addProperty("role", "user")
            add("content", userContent(message.parts))
        }
        Role.ASSISTANT -> JsonObject().apply {
            addProperty("role", "assistant")
            val text = message.text
            // With tool calls and no text, content is null, as the format expects.
            if (text.isBlank() && message.toolCalls.isNotEmpty()) add("content", JsonNull.INSTANCE)
            else addProperty("content", text)
            if (message.toolCalls.isNotEmpty()) {
                add("tool_calls", JsonArray().apply {
                    message.toolCalls.forEach { call ->
                        add(JsonObject().apply {
                            addProperty("id", call.id)
                            addProperty("type", "function")
                            add("function", JsonObject().apply {
                                addProperty("name", call.name)
                                addProperty("arguments", call.argumentsJson)
                            })
                        })
                    }
                })
            }
        }
        Role.TOOL -> JsonObject().apply {
            addProperty("role", "tool")
            addProperty("tool_call_id", message.toolCallId.orEmpty())
            addProperty("content", message.text)
        }
    }

    /** Строка, если картинок нет; иначе массив частей в исходном порядке. */
    private fun userContent(parts: List<MessagePart>): JsonElement {
        if (parts.none { it is MessagePart.Image }) {
            return JsonPrimitive(parts.joinToString("\n\n") { partText(it) })
        }
        return JsonArray().apply {
            parts.forEach { part ->
                add(
                    when (part) {
                        is MessagePart.Image -> JsonObject().apply {
                            addProperty("type", "image_url")
                            add("image_url", JsonObject().apply {
                                addProperty(
                                    "url",
                                    "data:${part.mediaType};base64," + Base64.getEncoder().encodeToString(part.bytes),
                                )
                            })
                        }
                        else -> JsonObject().apply {
                            addProperty("type", "text")
                            addProperty("text", partText(part))
                        }
                    },
                )
            }
        }
    }

    /** Текст части; файл оборачивается в тег с именем, чтобы модель видела его границы. */
    private fun partText(part: MessagePart): String = when (part) {
        is MessagePart.Text -> part.text
        is MessagePart.File -> "<file name=\"${part.name}\">\n${part.text}\n</file>"
        is MessagePart.Image -> ""
    }

    private fun textMessage(role: String, text: String): JsonObject = JsonObject().apply {
        addProperty("role", role)
        addProperty("content", text)
    }

    private fun tool(definition: ToolDefinition): JsonObject = JsonObject().apply {
        addProperty("type", "function")
        add("function", JsonObject().apply {
            addProperty("name", definition.name)
            addProperty("description", definition.description)
            add("parameters", parameters(definition.parametersJson))
        })
    }

    /** Схема параметров как JSON-объект; неразборчивая схема заменяется пустой. */
    private fun parameters(json: String): JsonElement =
        runCatching { JsonParser.parseString(json) }.getOrNull()?.takeIf { it.isJsonObject }
            ?: JsonParser.parseString(ToolDefinition.EMPTY_PARAMETERS)
}

package com.velmevo.configurator.data.adapter.chat

import com.velmevo.configurator.domain.model.chat.FinishReason
import com.velmevo.configurator.domain.model.chat.TokenUsage
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException

/**
 * Раскладывает один streaming-чанк в формате OpenAI в [WireChunk].
 *
 * JSON разбирается комбинаторами над [JsonElement]: ровно один раз, в типизированную
 * дельту. Вызывающему не нужно знать ни про `choices[0].delta`, ни про `finish_reason`, ни про
 * иное представление тела ошибки у провайдера.
 */
internal object OpenAiWire {

    private const val GENERIC_STREAM_FAILURE = "Провайдер прервал ответ без объяснения"

    /**
     * Malformed JSON never throws here; it becomes Unreadable, as does any root that is not an
     * object.
     */
    fun parseChunk(payload: String): WireChunk {
        val root = try {
            JsonParser.parseString(payload)
        } catch (e: JsonSyntaxException) {
            return WireChunk.Unreadable
        }
        if (root == null || !root.isJsonObject) return WireChunk.Unreadable
        val obj = root.asJsonObject

        // An error field wins over any choices in the same chunk, so a refusal is never read as an
        // empty delta.
        errorMessage(obj)?.let { return WireChunk.Failure(it) }

        // Only the first choice is read; a chunk without choices still yields a Delta with every
        // field empty.
        val choice = arrayOrNull(obj, "choices")?.firstOrNull()?.let(::objectOrNull)
        val delta = choice?.let { objectOrNull(it, "delta") }

        // An explicit null finish_reason means the stream continues; a non-string value reaches
        // fromWire as null.
        return WireChunk.Delta(
            WireDelta(
                content = delta?.let { stringOrNull(it, "content") },
                reasoning = delta?.let(::reasoningText),
                toolCalls = delta?.let(::toolCallDeltas).orEmpty(),
                finishReason = choice?.get("finish_reason")?.takeIf { !it.isJsonNull }
                    ?.let { FinishReason.fromWire(it.asStringOrNull()) },
                // usage берём из любого чанка, а не только из того, что несёт finish_reason.
                usage = objectOrNull(obj, "usage")?.toUsage(),
            ),
        )
    }

    /**
     * When both keys are present, reasoning takes precedence.
     */
    private fun reasoningText(obj: JsonObject): String? =
        stringOrNull(obj, "reasoning") ?: stringOrNull(obj, "reasoning_content")

    /**
     * Non-object elements are dropped but still consume a position: in [1, {…}] the object
     * defaults to index 1.
     */
    private fun toolCallDeltas(delta: JsonObject): List<WireToolCallDelta> =
        arrayOrNull(delta, "tool_calls")?.mapIndexedNotNull { position, element ->
            val call = objectOrNull(element) ?: return@mapIndexedNotNull null
            val function = objectOrNull(call, "function")
            WireToolCallDelta(
                // Без явного index берётся позиция элемента в массиве.
                index = intOrNull(call, "index") ?: position,
                id = stringOrNull(call, "id"),
                name = function?.let { stringOrNull(it, "name") },
                argumentsFragment = function?.let { stringOrNull(it, "arguments") },
            )
        }.orEmpty()

    /**
     * Usage without prompt_tokens is discarded; missing completion_tokens counts as 0.
     */
    private fun JsonObject.toUsage(): TokenUsage? {
        val promptTokens = intOrNull(this, "prompt_tokens") ?: return null
        val completionTokens = intOrNull(this, "completion_tokens") ?: 0
        return TokenUsage(promptTokens, completionTokens, exact = true)
    }

    /**
     * Извлекает сообщение об ошибке из чанка с отказом: стандартную OpenAI-обёртку
     * `{"error":{"message":...}}` или плоскую `{"error":"..."}`; для прочих форм
     * возвращает общее сообщение.
     */
    private fun errorMessage(obj: JsonObject): String? {
        val error = obj.get("error") ?: return null
        if (error.isJsonNull) return null
        // An object without a string message, or a number or boolean, falls through to the generic
        // text.
        return objectOrNull(error)
            ?.let { stringOrNull(it, "message") }
            ?: error.asStringOrNull()
            ?: GENERIC_STREAM_FAILURE
    }
}

/*
 * Converts chat sessions, chat configs and messages to Gson JSON objects and reads them back. The
 * writers leave out null optional fields and empty lists, and the readers treat missing keys the
 * same as absent values, so a round trip keeps each model unchanged. A reader returns null only
 * when a required field fails to read: the id, the config's model, a message's role, or a tool
 * call's id or name. Message parts carry a "kind" tag that the writer sets and readPart switches
 * on, so both sides must use the same tag strings.
 */
package com.velmevo.configurator.data.adapter.chat

import com.velmevo.configurator.domain.model.chat.ChatConfig
import com.velmevo.configurator.domain.model.chat.ChatMessage
import com.velmevo.configurator.domain.model.chat.ChatSession
import com.velmevo.configurator.domain.model.chat.MessagePart
import com.velmevo.configurator.domain.model.chat.Rating
import com.velmevo.configurator.domain.model.chat.Role
import com.velmevo.configurator.domain.model.chat.ToolCall
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.Base64

/**
 * Domain ⇄ JSON for the chat persistence envelopes, as Gson trees. Lenient reads: any
 * field that's missing or the wrong JSON primitive yields `null` (or a default) instead of throwing.
 *
 * Binary parts are base64-encoded JSON strings.
 */
internal object ChatJson {

  // ----- ChatSession -----

  fun session(session: ChatSession): JsonObject = JsonObject().apply {
    addProperty("id", session.id)
    addProperty("title", session.title)
    addProperty("createdAt", session.createdAt)
    addProperty("updatedAt", session.updatedAt)
    // Null optionals are skipped rather than written as JSON null, and readSession reads an absent
    // key as null, so both cases load the same way.
    session.lastInputTokens?.let { addProperty("lastInputTokens", it) }
    session.pendingTurnId?.let { addProperty("pendingTurnId", it) }
  }

  fun config(config: ChatConfig): JsonObject = JsonObject().apply {
    addProperty("model", config.model)
    config.contextWindow?.let { addProperty("contextWindow", it) }
    addProperty("vision", config.vision)
  }

  // ----- ChatMessage -----

  fun message(message: ChatMessage): JsonObject = JsonObject().apply {
    addProperty("id", message.id)
    // Role and rating are stored by enum constant name, so renaming a constant breaks stored data:
    // an unknown role drops the whole message on read, and an unknown rating reads as null.
    addProperty("role", message.role.name)
    addProperty("createdAt", message.createdAt)
    message.toolCallId?.let { addProperty("toolCallId", it) }
    message.providerRequestId?.let { addProperty("providerRequestId", it) }
    message.rating?.let { addProperty("rating", it.name) }
    // Empty lists are omitted, and array() on read turns a missing key back into an empty list.
    if (message.parts.isNotEmpty()) add("parts", parts(message.parts))
    if (message.toolCalls.isNotEmpty()) add("toolCalls", toolCalls(message.toolCalls))
  }

  private fun parts(parts: List<MessagePart>): JsonArray = JsonArray().apply {
    for (part in parts) {
      add(
        when (part) {
          is MessagePart.Text -> JsonObject().apply {
            // These "kind" strings must match the branches in readPart; a part whose kind has no
            // branch there is dropped on read.
            addProperty("kind", "text")
            addProperty("text", part.text)
          }
          is MessagePart.Image -> JsonObject().apply {
            addProperty("kind", "image")
            addProperty("mediaType", part.mediaType)
            addProperty("bytes", Base64.getEncoder().encodeToString(part.bytes))
          }
          is MessagePart.File -> JsonObject().apply {
            addProperty("kind", "file")
            addProperty("name", part.name)
            addProperty("text", part.text)
          }
        },
      )
    }
  }

  private fun toolCalls(calls: List<ToolCall>): JsonArray = JsonArray().apply {
    for (call in calls) add(
      JsonObject().apply {
        addProperty("id", call.id)
        addProperty("name", call.name)
        // Arguments are kept as a raw JSON string rather than a nested object, and readToolCall
        // falls back to "{}" when the field is missing.
        addProperty("arguments", call.argumentsJson)
      },
    )
  }

  // ----- reads (null on any malformed/missing required field) -----

  fun readSession(json: JsonObject): ChatSession? {
    // Only the id is required: a missing title reads as "" and missing timestamps read as 0, so
    // one bad field does not lose the session.
    val id = string(json, "id") ?: return null
    return ChatSession(
      id = id,
      title = string(json, "title").orEmpty(),
      createdAt = longOrNull(json, "createdAt") ?: 0L,
      updatedAt = longOrNull(json, "updatedAt") ?: 0L,
      lastInputTokens = intOrNull(json, "lastInputTokens"),
      pendingTurnId = string(json, "pendingTurnId"),
    )
  }

  fun readConfig(json: JsonObject): ChatConfig? {
    val model = string(json, "model") ?: return null
    // A missing or non-boolean vision reads as false.
    val vision = json.get("vision")?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isBoolean }?.asBoolean ?: false
    return ChatConfig(model = model, contextWindow = intOrNull(json, "contextWindow"), vision = vision)
  }

  fun readMessage(json: JsonObject): ChatMessage? {
    val id = string(json, "id") ?: return null
    // The role is matched case-sensitively against Role.entries, so "user" does not match a
    // constant named USER, and the message reads as null.
    val role = string(json, "role")?.let { name -> Role.entries.firstOrNull { it.name == name } } ?: return null
    // A part or tool call that fails to parse is dropped on its own, and the rest of the message
    // still loads.
    return ChatMessage(
      id = id,
      role = role,
      parts = array(json, "parts").mapNotNull { readPart(it.asJsonObjectOrNull()) },
      toolCalls = array(json, "toolCalls").mapNotNull { readToolCall(it.asJsonObjectOrNull()) },
      toolCallId = string(json, "toolCallId"),
      createdAt = longOrNull(json, "createdAt") ?: 0L,
      providerRequestId = string(json, "providerRequestId"),
      rating = string(json, "rating")?.let { name -> Rating.entries.firstOrNull { it.name == name } },
    )
  }

  private fun readPart(json: JsonObject?): MessagePart? {
    json ?: return null
    return when (string(json, "kind")) {
      "text" -> string(json, "text")?.let { MessagePart.Text(it) }
      "image" -> {
        // Invalid base64 makes the decoder throw; runCatching turns that into null, so the image
        // part is dropped instead of failing the whole message.
        val bytes = string(json, "bytes")?.let { runCatching { Base64.getDecoder().decode(it) }.getOrNull() }
        val mediaType = string(json, "mediaType")
        if (bytes != null && mediaType != null) MessagePart.Image(bytes, mediaType) else null
      }
      "file" -> {
        val name = string(json, "name")
        val text = string(json, "text")
        if (name != null && text != null) MessagePart.File(name, text) else null
      }
      else -> null
    }
  }

  private fun readToolCall(json: JsonObject?): ToolCall? {
    json ?: return null
    val id = string(json, "id") ?: return null
    // A call needs both an id and a name, because a tool result is matched back to its call by
    // that id.
    val name = string(json, "name") ?: return null
    return ToolCall(id = id, name = name, argumentsJson = string(json, "arguments") ?: "{}")
  }

  // ----- Gson helpers -----

  private fun JsonElement.asJsonObjectOrNull(): JsonObject? = if (isJsonObject) asJsonObject else null

  private fun string(json: JsonObject, key: String): String? {
    // An explicit JSON null or a non-string value both give null, so a numeric id such as 42 makes
    // the owning object read as null.
    val el = json.get(key) ?: return null
    return if (el.isJsonPrimitive && el.asJsonPrimitive.isString) el.asString else null
  }

  private fun longOrNull(json: JsonObject, key: String): Long? {
    val el = json.get(key) ?: return null
    return if (el.isJsonPrimitive && el.asJsonPrimitive.isNumber) el.asLong else null
  }

  private fun intOrNull(json: JsonObject, key: String): Int? {
    val el = json.get(key) ?: return null
    // Like longOrNull, this accepts any JSON number and rejects strings, so "contextWindow":
    // "8000" reads as null.
    return if (el.isJsonPrimitive && el.asJsonPrimitive.isNumber) el.asInt else null
  }

  private fun array(json: JsonObject, key: String): List<JsonElement> {
    val el = json.get(key) ?: return emptyList()
    // A non-array value is read like a missing key, so a malformed list gives an empty list
    // instead of an error.
    return if (el.isJsonArray) el.asJsonArray.toList() else emptyList()
  }
}

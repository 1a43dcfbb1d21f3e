/*
 * Holds the proxy base URL and client version shared by the chat clients. It derives the
 * completion, model, transcription and rating URLs, builds the version headers, and keeps a
 * one-way flag recording that the server demanded an app upgrade. The companion parses proxy error
 * bodies by reading error.message first and the top-level message second. It falls back to null,
 * or to a default upgrade text, when the body is blank, is not a JSON object or has no non-blank
 * string message.
 */
package com.velmevo.configurator.data.adapter.chat

import com.velmevo.configurator.domain.model.chat.asForeignMessage
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.InputStream
import kotlin.text.Charsets

/** Общие данные клиентов прокси: базовый URL, заголовки версии клиента и
 * защёлка требования обновления. */
class ProxyEndpoint(
    baseUrl: String,
    private val clientVersion: String
) {
    /**
     * Trailing slashes are stripped so that a base ending in "/" still yields exactly one slash
     * before each path below.
     */
    private val base = baseUrl.trimEnd('/')

    /** Защёлка: один раз запрещена — всегда запрещена. */
    @Volatile var upgradeRequired: String? = null
        /**
         * Only tripUpgradeGate sets it, so once set it never returns to null.
         */
        private set

    val completionsUrl: String get() = "$base/chat/completions"
    val modelsUrl: String get() = "$base/models"
    val transcriptionsUrl: String get() = "$base/audio/transcriptions"
    val ratingUrl: String get() = "$base/conversations/rate"

    /**
     * The first message wins, and later calls leave it unchanged.
     */
    fun tripUpgradeGate(message: String) {
        if (upgradeRequired == null) upgradeRequired = message
    }

    /** Заголовки с версией клиента в строгом semver. */
    fun versionHeaders(): Map<String, String> {
        // Recomputed on each call from the stored version string.
        val version = strictSemver(clientVersion)
        return mapOf(
            CLIENT_VERSION_HEADER to version,
            "User-Agent" to "Configurator/$version"
        )
    }

    companion object {
        const val CLIENT_VERSION_HEADER = "X-Client-Version"

        /** Берём первые три числовых компонента и дополняем нулями до
         * MAJOR.MINOR.PATCH. */
        fun strictSemver(raw: String): String {
            val parts = Regex("""\d+""").findAll(raw).map { it.value }.take(3).toList()
            // A version containing no digits at all.
            if (parts.isEmpty()) return "0.0.0"
            return (parts + listOf("0", "0")).take(3).joinToString(".")
        }

        const val DEFAULT_UPGRADE_MESSAGE =
            "Для продолжения работы обновите приложение."

        fun readUpgradeMessage(stream: InputStream?): String {
            // The stream is closed after reading, and a null stream becomes an empty string, which
            // yields the default.
            val raw = stream?.use { it.readBytes().toString(Charsets.UTF_8) }.orEmpty()
            if (raw.isBlank()) return DEFAULT_UPGRADE_MESSAGE
            // Invalid JSON, or a root that is not an object such as an array or a string, also
            // yields the default.
            val obj = runCatching { JsonParser.parseString(raw) }.getOrNull()
                ?.takeIf { it.isJsonObject }?.asJsonObject
                ?: return DEFAULT_UPGRADE_MESSAGE
            val message = obj.nested("error")?.string("message") ?: obj.string("message")
            // If there is no message, or asForeignMessage returns null, the default text is used.
            return message?.asForeignMessage() ?: DEFAULT_UPGRADE_MESSAGE
        }

        /**
         * Uses the same lookup as readUpgradeMessage but returns null instead of a default text.
         */
        fun readErrorMessage(body: String?): String? {
            if (body.isNullOrBlank()) return null
            val obj = runCatching { JsonParser.parseString(body) }.getOrNull()
                ?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
            val message = obj.nested("error")?.string("message") ?: obj.string("message")
            return message?.asForeignMessage()
        }

        private fun JsonObject.nested(key: String): JsonObject? {
            val value = get(key) ?: return null
            // A non-object "error", such as a plain string, is treated as missing, so the lookup
            // falls back to the top-level message.
            return if (value.isJsonObject) value.asJsonObject else null
        }

        private fun JsonObject.string(key: String): String? {
            val value = get(key) ?: return null
            return if (value.isJsonPrimitive && value.asJsonPrimitive.isString) {
                // Blank strings count as absent, so {"error":{"message":" "},"message":"x"} falls
                // through to "x".
                value.asString.takeIf { it.isNotBlank() }
            } else {
                null
            }
        }
    }
}

// Stands in for the outside services' HTTP layer: request parsing and JSON replies shared by every stand-in service.
package com.velmevo.configurator.standin.shared

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import java.io.ByteArrayInputStream
import java.io.OutputStream
import java.net.URLDecoder
import java.time.Instant
import java.util.zip.GZIPInputStream

/** One request: method, decoded path segments, query, headers and body. */
internal class HttpCall(val exchange: HttpExchange) {

    /** The method; a POST may name another one in `X-HTTP-Method-Override` (JDK HttpURLConnection cannot send PATCH). */
    val method: String = exchange.requestMethod.uppercase().let { sent ->
        exchange.requestHeaders.getFirst("X-HTTP-Method-Override")?.uppercase()?.takeIf { sent == "POST" } ?: sent
    }

    /** Path segments, form-decoded as the clients encode them with URLEncoder. */
    val segments: List<String> = exchange.requestURI.rawPath.split('/')
        .filter { it.isNotEmpty() }
        .map { URLDecoder.decode(it, Charsets.UTF_8) }

    val query: Map<String, String> = decodePairs(exchange.requestURI.rawQuery.orEmpty())

    /** True once a response has been started. */
    var answered = false
        private set

    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)

    /** Raw body; a `Content-Encoding: gzip` body is inflated. */
    val body: ByteArray by lazy {
        val raw = exchange.requestBody.use { it.readBytes() }
        if (header("Content-Encoding").equals("gzip", ignoreCase = true)) {
            GZIPInputStream(ByteArrayInputStream(raw)).use { it.readBytes() }
        } else {
            raw
        }
    }

    val text: String get() = String(body, Charsets.UTF_8)

    /** Body as JSON, or null when it is empty or not JSON. */
    fun json(): JsonElement? = runCatching { JsonParser.parseString(text) }.getOrNull()
        ?.takeUnless { it.isJsonNull }

    fun jsonObject(): JsonObject? = json()?.takeIf { it.isJsonObject }?.asJsonObject

    /** Form fields of an `application/x-www-form-urlencoded` body. */
    fun form(): Map<String, String> = decodePairs(text)

    /** `a=b&c=d`, form-decoded; a pair without `=` has an empty value. */
    private fun decodePairs(encoded: String): Map<String, String> = encoded.split('&')
        .filter { it.isNotEmpty() }
        .associate { pair ->
            URLDecoder.decode(pair.substringBefore('='), Charsets.UTF_8) to
                URLDecoder.decode(pair.substringAfter('=', ""), Charsets.UTF_8)
        }

    /** Token of an `Authorization: Bearer …` header. */
    fun bearer(): String? = header("Authorization")
        ?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }
        ?.substring(7)?.trim()?.takeIf { it.isNotEmpty() }

    fun respond(status: Int, bytes: ByteArray, contentType: String) {
        answered = true
        exchange.responseHeaders.set("Content-Type", contentType)
        if (bytes.isEmpty()) {
            exchange.sendResponseHeaders(status, -1)
        } else {
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    fun json(status: Int, element: JsonElement) =
        respond(status, element.toString().toByteArray(Charsets.UTF_8), "application/json; charset=utf-8")

    fun noContent() {
        answered = true
        exchange.sendResponseHeaders(204, -1)
    }

    /** Starts a chunked response and hands back its body stream. */
    fun stream(status: Int, contentType: String): OutputStream {
        answered = true
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.responseHeaders.set("Cache-Control", "no-cache")
        exchange.sendResponseHeaders(status, 0)
        return exchange.responseBody
    }
}

/** Builds a JSON object from pairs; null values are left out. */
internal fun jsonObj(vararg fields: Pair<String, Any?>): JsonObject = JsonObject().apply {
    fields.forEach { (key, value) -> putAny(key, value) }
}

internal fun JsonObject.putAny(key: String, value: Any?) {
    when (value) {
        null -> Unit
        is JsonElement -> add(key, value)
        is String -> addProperty(key, value)
        is Number -> addProperty(key, value)
        is Boolean -> addProperty(key, value)
        is Iterable<*> -> add(key, jsonArr(value))
        else -> addProperty(key, value.toString())
    }
}

internal fun jsonArr(values: Iterable<*>): com.google.gson.JsonArray = com.google.gson.JsonArray().apply {
    values.forEach { value ->
        when (value) {
            null -> Unit
            is JsonElement -> add(value)
            is String -> add(value)
            is Number -> add(value)
            is Boolean -> add(value)
            else -> add(value.toString())
        }
    }
}

internal fun JsonObject.strField(key: String): String? =
    get(key)?.takeIf { it.isJsonPrimitive }?.asString

internal fun JsonObject.longField(key: String): Long? =
    get(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asLong

internal fun JsonObject.doubleField(key: String): Double? =
    get(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asDouble

internal fun JsonObject.stringsField(key: String): List<String>? =
    get(key)?.takeIf { it.isJsonArray }?.asJsonArray
        ?.mapNotNull { it.takeIf { e -> e.isJsonPrimitive }?.asString }

internal fun isoMillis(millis: Long): String = Instant.ofEpochMilli(millis).toString()

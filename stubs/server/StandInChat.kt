// Stands in for the chat language-model proxy: models, streamed chat completions (SSE), audio transcription and answer ratings.
package com.velmevo.configurator.standin.shared

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.velmevo.configurator.standin.shared.DeviceStandIn.Companion.indexOf
import java.io.IOException
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

/** A model the proxy lists; an unavailable one is listed with `x_available: false`. */
data class StandInModel(
    val id: String,
    val available: Boolean = true,
    val contextWindow: Int? = 32_768,
    val vision: Boolean = false,
)

/** A rating the app sent for an answer. */
data class ChatRating(val requestId: String, val rating: String, val note: String?)

internal class StandInChat(private val auth: StandInAuth, private val running: () -> Boolean) {

    private val lock = Any()
    private val requests = mutableMapOf<String, String>()
    private val ratings = linkedMapOf<String, ChatRating>()

    @Volatile var models: List<StandInModel> = listOf(StandInModel("standin-chat", vision = true))
    @Volatile var minClientVersion: String = "0.0.0"
    @Volatile var streamError: String? = null
    @Volatile var chunkDelayMs: Long = 0

    fun ratings(): List<ChatRating> = synchronized(lock) { ratings.values.toList() }

    /** Segments after the service prefix: `models`, `chat/completions`, `audio/transcriptions`, `conversations/rate`. */
    fun handle(call: HttpCall, path: List<String>) {
        val caller = auth.verify(call.bearer()) ?: return error(call, 401, "invalid or expired token", "authentication_error")
        val version = call.header("X-Client-Version").orEmpty()
        if (compareVersions(version, minClientVersion) < 0) {
            return error(call, 426, "Client version ${version.ifEmpty { "(none)" }} is below $minClientVersion: update the app.", "upgrade_required")
        }
        when {
            path == listOf("models") && call.method == "GET" -> call.json(200, jsonObj("object" to "list", "data" to models.map(::modelJson)))
            path == listOf("chat", "completions") && call.method == "POST" -> completions(call, caller)
            path == listOf("audio", "transcriptions") && call.method == "POST" -> transcribe(call)
            path == listOf("conversations", "rate") && call.method == "POST" -> rate(call, caller)
            else -> error(call, 404, "no such endpoint", "invalid_request_error")
        }
    }

    private fun modelJson(m: StandInModel) = jsonObj(
        "id" to m.id,
        "object" to "model",
        "x_available" to m.available,
        "x_context_window" to m.contextWindow,
        "x_modalities" to if (m.vision) listOf("text", "image") else listOf("text"),
    )

    private fun completions(call: HttpCall, caller: TokenCaller) {
        val body = call.jsonObject() ?: return error(call, 400, "body is not a JSON object", "invalid_request_error")
        val model = body.strField("model")
        if (models.none { it.id == model && it.available }) return error(call, 404, "model '$model' not found", "invalid_request_error")
        if (body.get("stream")?.takeIf { it.isJsonPrimitive }?.asBoolean != true) {
            return error(call, 400, "only stream: true is served", "invalid_request_error")
        }
        val messages = body.get("messages")?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { it.asObject() }
        if (messages.isNullOrEmpty()) return error(call, 400, "messages must be a non-empty array", "invalid_request_error")
        val tools = body.get("tools")?.takeIf { it.isJsonArray }?.asJsonArray
            ?.mapNotNull { it.asObject()?.get("function")?.asObject()?.strField("name") }.orEmpty()
        val includeUsage = body.get("stream_options")?.asObject()?.get("include_usage")
            ?.takeIf { it.isJsonPrimitive }?.asBoolean == true

        // The reply is built from the request itself, not produced by a model: it quotes the
        // trailing tool results, calls an offered tool named in the last user text with the fixed
        // arguments {}, or echoes that text back.
        val reply = answer(messages, tools)
        val requestId = "req-${UUID.randomUUID()}"
        synchronized(lock) { requests[requestId] = caller.sub }
        call.exchange.responseHeaders.set("x-request-id", requestId)
        val completionId = "chatcmpl-${UUID.randomUUID()}"
        val created = System.currentTimeMillis() / 1000
        fun chunk(delta: JsonObject, finish: String? = null) = jsonObj(
            "id" to completionId,
            "object" to "chat.completion.chunk",
            "created" to created,
            "model" to model,
            "choices" to listOf(jsonObj("index" to 0, "delta" to delta, "finish_reason" to finish)),
        )
        val events = mutableListOf<String>()
        when (reply) {
            is Reply.Text -> {
                // Text streams three words per chunk, each word keeping its trailing whitespace:
                // "one two three four" gives "one two three " and then "four", whereas a model
                // streams token-sized deltas.
                val pieces = Regex("""\S+\s*""").findAll(reply.text).map { it.value }.chunked(3) { it.joinToString("") }.toList()
                pieces.forEachIndexed { i, piece ->
                    events += chunk(jsonObj("role" to if (i == 0) "assistant" else null, "content" to piece)).toString()
                }
                streamError?.let { events += jsonObj("error" to jsonObj("message" to it, "type" to "provider_error")).toString() }
                events += chunk(JsonObject(), "stop").toString()
            }
            is Reply.ToolCall -> {
                val callId = "call_${UUID.randomUUID().toString().take(8)}"
                val first = jsonObj("index" to 0, "id" to callId, "type" to "function", "function" to jsonObj("name" to reply.name, "arguments" to ""))
                events += chunk(jsonObj("role" to "assistant", "tool_calls" to listOf(first))).toString()
                // The arguments arrive in fragments, as the providers send them.
                reply.arguments.chunked(1).forEach { fragment ->
                    events += chunk(jsonObj("tool_calls" to listOf(jsonObj("index" to 0, "function" to jsonObj("arguments" to fragment))))).toString()
                }
                events += chunk(JsonObject(), "tool_calls").toString()
            }
        }
        if (includeUsage) {
            // Prompt size counts only message text and offered tool names, so images, roles and
            // tool schemas add nothing, unlike a model's prompt_tokens; tokens() then rounds
            // characters divided by four upward, e.g. 10 characters give 3 tokens.
            val promptChars = messages.sumOf { textOf(it.get("content")).length } + tools.sumOf { it.length }
            events += jsonObj(
                "id" to completionId,
                "object" to "chat.completion.chunk",
                "created" to created,
                "model" to model,
                "choices" to JsonArray(),
                "usage" to jsonObj(
                    "prompt_tokens" to tokens(promptChars),
                    "completion_tokens" to tokens(reply.length),
                    "total_tokens" to tokens(promptChars) + tokens(reply.length),
                ),
            ).toString()
        }

        try {
            val out = call.stream(200, "text/event-stream")
            out.send(": processing\n\n")
            for (event in events) {
                if (!running()) return
                if (chunkDelayMs > 0) Thread.sleep(chunkDelayMs)
                out.send("data: $event\n\n")
                if (event.startsWith("{\"error\"")) return
            }
            out.send("data: [DONE]\n\n")
        } catch (_: IOException) {
            // The client cancelled the answer.
        }
    }

    private sealed interface Reply {
        val length: Int

        data class Text(val text: String) : Reply {
            override val length get() = text.length
        }

        data class ToolCall(val name: String, val arguments: String) : Reply {
            override val length get() = name.length + arguments.length
        }
    }

    /**
     * After tool results: a text quoting them. Otherwise from the last user message: a call of an offered
     * tool that the text names, or a text stating what was received.
     */
    private fun answer(messages: List<JsonObject>, tools: List<String>): Reply {
        val results = messages.takeLastWhile { it.strField("role") == "tool" }
        if (results.isNotEmpty()) {
            val names = messages.filter { it.strField("role") == "assistant" }
                .flatMap { it.get("tool_calls")?.takeIf { c -> c.isJsonArray }?.asJsonArray?.mapNotNull { c -> c.asObject() }.orEmpty() }
                .associate { it.strField("id") to it.get("function")?.asObject()?.strField("name") }
            return Reply.Text(
                results.joinToString("\n") { r ->
                    "Tool ${names[r.strField("tool_call_id")] ?: r.strField("tool_call_id")} returned: \"${textOf(r.get("content"))}\""
                },
            )
        }
        val user = messages.lastOrNull { it.strField("role") == "user" } ?: return Reply.Text("Received no user message.")
        val text = textOf(user.get("content")).trim()
        val named = tools.sortedByDescending { it.length }.firstOrNull { name ->
            Regex("""(?<![\p{L}\p{N}_])${Regex.escape(name)}(?![\p{L}\p{N}_])""").containsMatchIn(text)
        }
        if (named != null) return Reply.ToolCall(named, "{}")
        val images = imagesOf(user.get("content"))
        val suffix = if (images > 0) " with $images image(s)" else ""
        return Reply.Text("Received$suffix: \"$text\"")
    }

    private fun textOf(content: JsonElement?): String = when {
        content == null || content.isJsonNull -> ""
        content.isJsonPrimitive -> content.asString
        content.isJsonArray -> content.asJsonArray.mapNotNull { it.asObject()?.takeIf { p -> p.strField("type") == "text" }?.strField("text") }
            .joinToString("\n")
        else -> ""
    }

    private fun imagesOf(content: JsonElement?): Int =
        content?.takeIf { it.isJsonArray }?.asJsonArray?.count { it.asObject()?.strField("type") == "image_url" } ?: 0

    private fun tokens(chars: Int) = (chars + 3) / 4

    private fun transcribe(call: HttpCall) {
        val boundary = call.header("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        if (boundary.isNullOrEmpty()) return error(call, 400, "multipart boundary missing", "invalid_request_error")
        val parts = parseMultipart(call.body, boundary)
        val file = parts.firstOrNull { it.name == "file" } ?: return error(call, 400, "file part missing", "invalid_request_error")
        if (file.bytes.size > MAX_AUDIO) return error(call, 413, "audio larger than $MAX_AUDIO bytes", "invalid_request_error")
        val model = parts.firstOrNull { it.name == "model" }?.text
        if (model != "whisper-1") return error(call, 400, "unknown transcription model '$model'", "invalid_request_error")
        val language = parts.firstOrNull { it.name == "language" }?.text
        if (language != null && !Regex("[a-z]{2}").matches(language)) {
            return error(call, 400, "language must be an ISO-639-1 code", "invalid_request_error")
        }
        // The returned text describes the upload (size, content type, WAV duration and language)
        // instead of transcribing any speech; e.g. a data chunk of 32000 bytes with a byte rate of
        // 16000 gives "2.00 s".
        val described = buildString {
            append("audio of ${file.bytes.size} bytes")
            file.contentType?.let { append(" ($it)") }
            wavDuration(file.bytes)?.let { append(", ${"%.2f".format(java.util.Locale.ROOT, it)} s") }
            language?.let { append(", language $it") }
        }
        call.json(200, jsonObj("text" to described))
    }

    /** Seconds of a PCM WAV file; null for any other audio. */
    private fun wavDuration(bytes: ByteArray): Double? {
        if (bytes.size < 12 || String(bytes, 0, 4, Charsets.US_ASCII) != "RIFF" || String(bytes, 8, 4, Charsets.US_ASCII) != "WAVE") return null
        val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        var at = 12
        var byteRate = 0
        while (at + 8 <= bytes.size) {
            val id = String(bytes, at, 4, Charsets.US_ASCII)
            val size = buffer.getInt(at + 4)
            if (size < 0) return null
            if (id == "fmt " && at + 20 <= bytes.size) byteRate = buffer.getInt(at + 8 + 8)
            if (id == "data") return if (byteRate > 0) minOf(size, bytes.size - at - 8).toDouble() / byteRate else null
            at += 8 + size + (size and 1)
        }
        return null
    }

    private class Part(val name: String?, val contentType: String?, val bytes: ByteArray) {
        val text get() = String(bytes, Charsets.UTF_8)
    }

    private fun parseMultipart(body: ByteArray, boundary: String): List<Part> {
        val delimiter = "--$boundary".toByteArray(Charsets.US_ASCII)
        val starts = mutableListOf<Int>()
        var from = 0
        while (true) {
            val at = body.indexOf(delimiter, from)
            if (at < 0) break
            starts += at
            from = at + delimiter.size
        }
        return starts.zipWithNext().mapNotNull { (start, next) ->
            val content = start + delimiter.size + 2
            val end = next - 2
            if (end < content) return@mapNotNull null
            val headerEnd = body.indexOf("\r\n\r\n".toByteArray(), content).takeIf { it in content until end } ?: return@mapNotNull null
            val headers = String(body, content, headerEnd - content, Charsets.UTF_8).split("\r\n")
            val disposition = headers.firstOrNull { it.startsWith("Content-Disposition", ignoreCase = true) }.orEmpty()
            Part(
                name = Regex("""\bname="([^"]*)"""").find(disposition)?.groupValues?.get(1),
                contentType = headers.firstOrNull { it.startsWith("Content-Type", ignoreCase = true) }?.substringAfter(':')?.trim(),
                bytes = body.copyOfRange(headerEnd + 4, end),
            )
        }
    }

    private fun rate(call: HttpCall, caller: TokenCaller) {
        val body = call.jsonObject() ?: return error(call, 400, "body is not a JSON object", "invalid_request_error")
        val requestId = body.strField("request_id").orEmpty()
        val rating = body.strField("rating")
        val note = body.strField("note")
        if (rating != "good" && rating != "bad") return error(call, 400, "rating must be good or bad", "invalid_request_error")
        if (note != null && note.length > MAX_NOTE) return error(call, 400, "note longer than $MAX_NOTE", "invalid_request_error")
        synchronized(lock) {
            if (requests[requestId] != caller.sub) return error(call, 404, "unknown request_id", "invalid_request_error")
            ratings[requestId] = ChatRating(requestId, rating, note)
        }
        call.noContent()
    }

    private fun OutputStream.send(text: String) {
        write(text.toByteArray(Charsets.UTF_8))
        flush()
    }

    private fun JsonElement.asObject(): JsonObject? = takeIf { it.isJsonObject }?.asJsonObject

    private fun error(call: HttpCall, status: Int, message: String, type: String) =
        call.json(status, jsonObj("error" to jsonObj("message" to message, "type" to type)))

    private companion object {
        const val MAX_AUDIO = 25 * 1024 * 1024
        const val MAX_NOTE = 500

        /** Compares dotted numeric versions: "1.0.9" < "1.0.10". */
        fun compareVersions(a: String, b: String): Int {
            val x = Regex("""\d+""").findAll(a).map { it.value.toLong() }.toList()
            val y = Regex("""\d+""").findAll(b).map { it.value.toLong() }.toList()
            for (i in 0 until maxOf(x.size, y.size)) {
                val c = (x.getOrElse(i) { 0 }).compareTo(y.getOrElse(i) { 0 })
                if (c != 0) return c
            }
            return 0
        }
    }
}

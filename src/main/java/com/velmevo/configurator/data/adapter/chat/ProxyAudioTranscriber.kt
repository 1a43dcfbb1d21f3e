/*
 * Sends a recorded voice clip to a proxy transcription endpoint and returns the recognised text as
 * a Result. The clip's size is checked and an access token is fetched, then the whole multipart
 * body is built in memory with writeFile and writeField and POSTed over HttpURLConnection. The
 * JSON field "text" is read from the reply. Failures after the size check come back as
 * ChatFailure: HTTP errors are mapped by statusToError, and other exceptions become Network.
 */
package com.velmevo.configurator.data.adapter.chat

import com.velmevo.configurator.domain.model.auth.NotAuthenticatedException
import com.velmevo.configurator.domain.model.chat.ChatError
import com.velmevo.configurator.domain.model.chat.ChatFailure
import com.velmevo.configurator.domain.port.chat.AudioTranscriber
import com.velmevo.configurator.domain.port.chat.RecordedAudio
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.usecase.auth.GetAccessToken
import com.google.gson.JsonParser
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Распознаёт голос через прокси: запись уходит multipart-запросом на адрес расшифровки
 * из [ProxyEndpoint], токен доступа кладётся в `Authorization`.
 */
class ProxyAudioTranscriber(
    private val endpoint: ProxyEndpoint,
    private val getAccessToken: GetAccessToken,
    private val log: LoggerRepository,
) : AudioTranscriber {

    /**
     * Runs on Dispatchers.IO because both the network calls and the stream reads block.
     */
    override suspend fun transcribe(audio: RecordedAudio, language: String?): Result<String> = withContext(Dispatchers.IO) {
        // Слишком короткие и слишком длинные записи отсекаются до запроса.
        if (audio.bytes.size < MIN_BYTES) return@withContext Result.failure(ChatFailure(ChatError.VoiceTooShort))
        // Both bounds are inclusive passes: a 64-byte clip is accepted, and so is one of exactly
        // 26,214,400 bytes.
        if (audio.bytes.size > MAX_BYTES) return@withContext Result.failure(ChatFailure(ChatError.VoiceTooLong))

        // A NotAuthenticatedException maps to NotAuthenticated, and every other token error maps
        // to Network.
        val token = getAccessToken().getOrElse { e ->
            return@withContext Result.failure(
                ChatFailure(if (e is NotAuthenticatedException) ChatError.NotAuthenticated else ChatError.Network),
            )
        }

        // The body is fully built first so its exact size is known for
        // setFixedLengthStreamingMode. The parts go in this order: file, model, then the optional
        // language, then the closing delimiter.
        val body = ByteArrayOutputStream().let { out ->
            DataOutputStream(out).use { stream ->
                stream.writeFile("file", audio)
                stream.writeField("model", MODEL)
                if (language != null) stream.writeField("language", language)
                stream.writeBytes("--$BOUNDARY--\r\n")
            }
            out.toByteArray()
        }

        runCatching {
            val connection = URL(endpoint.transcriptionsUrl).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.connectTimeout = CONNECT_TIMEOUT_MS
            connection.readTimeout = READ_TIMEOUT_MS
            connection.doOutput = true
            // Длина известна до отправки — стримим её без буфера HttpURLConnection.
            connection.setFixedLengthStreamingMode(body.size)
            connection.setRequestProperty("Authorization", "Bearer $token")
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=$BOUNDARY")
            // Version headers are set after the fixed ones, and setRequestProperty replaces any
            // earlier value with the same name.
            endpoint.versionHeaders().forEach { (name, value) -> connection.setRequestProperty(name, value) }
            try {
                connection.outputStream.use { it.write(body) }

                val code = connection.responseCode
                // errorStream may be null, so the error text is optional. The ChatFailure thrown
                // here passes through recoverCatching unchanged.
                if (code !in 200..299) {
                    val errText = connection.errorStream?.bufferedReader()?.use { it.readText() }
                    log.w(TAG, "прокси отказал: HTTP $code ${errText.orEmpty()}")
                    throw ChatFailure(statusToError(code, ProxyEndpoint.readErrorMessage(errText)))
                }
                val payload = connection.inputStream.bufferedReader().use { it.readText() }
                // A reply that is not a JSON object, or has no string "text", throws here and ends
                // up as Network.
                JsonParser.parseString(payload).asJsonObject.get("text")
                    ?.takeIf { it.isJsonPrimitive }?.asString?.trim()
                    ?: error("в ответе нет расшифровки")
            } finally {
                // In finally, so the connection is released on success and on every thrown path.
                connection.disconnect()
            }
        }.recoverCatching { e ->
            if (e is ChatFailure) throw e
            // Covers timeouts, I/O errors and parse errors.
            log.w(TAG, "расшифровка не удалась: ${e.message}")
            throw ChatFailure(ChatError.Network)
        }
    }

    /**
     * The order matters. 401 and 413 win over any server explanation, and an explanation wins over
     * 403. For example, 403 with a message gives Provider(message), 403 without one gives
     * VoiceNotAllowed, and 500 without one gives Http(500).
     */
    private fun statusToError(status: Int, explanation: String?): ChatError = when {
        status == 401 -> ChatError.NotAuthenticated
        status == 413 -> ChatError.VoiceTooLong
        explanation != null -> ChatError.Provider(explanation)
        status == 403 -> ChatError.VoiceNotAllowed
        else -> ChatError.Http(status)
    }

    /**
     * writeBytes keeps only the low byte of each char, so header text must be ASCII. The value is
     * encoded as UTF-8 instead.
     */
    private fun DataOutputStream.writeField(name: String, value: String) {
        writeBytes("--$BOUNDARY\r\n")
        writeBytes("Content-Disposition: form-data; name=\"$name\"\r\n\r\n")
        write(value.toByteArray(Charsets.UTF_8))
        writeBytes("\r\n")
    }

    /**
     * The part header carries the file name and media type, followed by the raw audio bytes.
     */
    private fun DataOutputStream.writeFile(name: String, audio: RecordedAudio) {
        writeBytes("--$BOUNDARY\r\n")
        writeBytes("Content-Disposition: form-data; name=\"$name\"; filename=\"${audio.fileName}\"\r\n")
        writeBytes("Content-Type: ${audio.mediaType}\r\n\r\n")
        write(audio.bytes)
        writeBytes("\r\n")
    }

    private companion object {
        const val TAG = "ProxyAudioTranscriber"
        // Имя модели для поля `model`.
        const val MODEL = "whisper-1"
        /**
         * Opens every part, closes the body when followed by "--", and is repeated in the
         * Content-Type header.
         */
        const val BOUNDARY = "----velmevoChatAudio"

        /** Нижний порог размера записи в байтах. */
        const val MIN_BYTES = 64

        /** Верхний порог размера записи в байтах (25 МБ). */
        const val MAX_BYTES = 25 * 1024 * 1024

        /**
         * 30 s to connect and 120 s to wait for the reply, which covers long transcriptions.
         */
        const val CONNECT_TIMEOUT_MS = 30_000
        const val READ_TIMEOUT_MS = 120_000
    }
}

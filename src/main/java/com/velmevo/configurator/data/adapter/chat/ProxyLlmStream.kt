package com.velmevo.configurator.data.adapter.chat

import com.velmevo.configurator.domain.model.auth.NotAuthenticatedException
import com.velmevo.configurator.domain.model.chat.ChatError
import com.velmevo.configurator.domain.model.chat.FinishReason
import com.velmevo.configurator.domain.model.chat.StreamChunk
import com.velmevo.configurator.domain.model.chat.TokenUsage
import com.velmevo.configurator.domain.model.chat.asForeignMessage
import com.velmevo.configurator.domain.port.chat.LlmRequest
import com.velmevo.configurator.domain.port.chat.LlmStream
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.usecase.auth.GetAccessToken
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn

/**
 * Адаптер [LlmStream] к прокси-LLM по OpenAI-совместимому SSE поверх [HttpURLConnection].
 *
 * Шаги: открытие соединения с токеном и заголовками версии, разбор SSE-событий через
 * [SseParser], сбор tool-call вызовов, однократный повтор с обновлённым токеном при 401.
 *
 * Отмена: [Connection.cancel] закрывает соединение и поднимает признак отмены
 * [Connection.cancelled], который учитывают пути чтения.
 */
class ProxyLlmStream(
    private val endpoint: ProxyEndpoint,
    private val getAccessToken: GetAccessToken,
    private val log: LoggerRepository,
    private val stallTimeoutMs: Long = STALL_TIMEOUT_MS,
) : LlmStream {

    override fun stream(request: LlmRequest): Flow<StreamChunk> = callbackFlow {
        val connection = Connection()
        val job = launch(Dispatchers.IO) {
            val terminal = try {
                // emit is not a suspend function, so chunks go through trySendBlocking, which waits
                // on this IO thread for buffer space instead of dropping the chunk.
                exchange(request, connection) { chunk -> trySendBlocking(chunk) }
            } catch (e: Throwable) {
                // Coroutine cancellation must propagate; every other failure becomes a terminal
                // Network chunk.
                if (e is CancellationException) throw e
                log.d(TAG, "поток прерван: ${e.javaClass.simpleName}")
                StreamChunk.Failed(ChatError.Network)
            }
            // После отмены итоговый чанк не отправляется.
            if (isActive && !connection.cancelled) {
                send(terminal)
            }
            // Closes the channel, which ends collection and triggers the awaitClose block.
            close()
        }
        awaitClose {
            // A blocking read on the IO thread does not react to job cancellation alone, so the
            // connection is closed first to make that read fail at once.
            connection.cancel()
            job.cancel()
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Один обмен; если токен отвергнут, ещё одна попытка с обновлённым токеном.
     */
    private suspend fun exchange(
        request: LlmRequest,
        connection: Connection,
        emit: (StreamChunk) -> Unit,
    ): StreamChunk {
        // Once the gate is tripped, the request fails without going to the network.
        endpoint.upgradeRequired?.let { return StreamChunk.Failed(ChatError.UpgradeRequired(it)) }
        val first = attempt(request, connection, forceFreshToken = false, emit = emit)
        // Only one retry: if the second attempt is also rejected, its NotAuthenticated is
        // returned.
        if (first !is Attempt.TokenRejected) return first.chunk

        log.d(TAG, "токен отвергнут, повтор с обновлённым")
        return attempt(request, connection, forceFreshToken = true, emit = emit).chunk
    }

    /** Исход одной попытки; [TokenRejected] просит повтор с перечитанным токеном. */
    private sealed interface Attempt {
        val chunk: StreamChunk

        data class Final(override val chunk: StreamChunk) : Attempt
        data class TokenRejected(override val chunk: StreamChunk) : Attempt
    }

    private suspend fun attempt(
        request: LlmRequest,
        connection: Connection,
        forceFreshToken: Boolean,
        emit: (StreamChunk) -> Unit,
    ): Attempt {
        val token = getAccessToken(forceFreshToken).getOrElse { throwable ->
            val error = when (throwable) {
                is NotAuthenticatedException -> ChatError.NotAuthenticated
                else -> ChatError.Network
            }
            return Attempt.Final(StreamChunk.Failed(error))
        }

        val http = try {
            open(request, token, connection)
        } catch (e: IOException) {
            log.d(TAG, "соединение не открыто: ${e.javaClass.simpleName}")
            return Attempt.Final(StreamChunk.Failed(ChatError.Network))
        } ?: return Attempt.Final(StreamChunk.Failed(ChatError.Cancelled))

        return try {
            // The first access to responseCode waits for the response and may throw IOException.
            val code = http.responseCode
            when {
                code in 200 until 300 ->
                    Attempt.Final(consume(http.inputStream, connection, http.getHeaderField(REQUEST_ID_HEADER), emit))

                code == 401 ->
                    Attempt.TokenRejected(StreamChunk.Failed(ChatError.NotAuthenticated))

                code == UPGRADE_REQUIRED -> {
                    // Сообщение об обновлении берётся из тела ошибки и запоминается в endpoint.
                    val message = ProxyEndpoint.readUpgradeMessage(http.errorStream)
                    endpoint.tripUpgradeGate(message)
                    Attempt.Final(StreamChunk.Failed(ChatError.UpgradeRequired(message)))
                }

                else -> {
                    log.w(TAG, "ответ прокси: HTTP $code")
                    Attempt.Final(StreamChunk.Failed(ChatError.Http(code)))
                }
            }
        } catch (e: IOException) {
            // Обрыв после отмены — Cancelled, иначе — обрыв сети.
            if (connection.cancelled) Attempt.Final(StreamChunk.Failed(ChatError.Cancelled))
            else {
                log.d(TAG, "чтение прервано: ${e.javaClass.simpleName}")
                Attempt.Final(StreamChunk.Failed(ChatError.Network))
            }
        } finally {
            // Every attempt frees its own connection, so a retry after 401 opens a new one and
            // publishes it through the same Connection.
            connection.release()
        }
    }

    /**
     * Открыть запрос и записать тело. Возвращает null, если соединение уже отменено:
     * тогда оно сразу закрывается.
     */
    private fun open(
        request: LlmRequest,
        token: String,
        connection: Connection,
    ): HttpURLConnection? {
        val http = URL(endpoint.completionsUrl).openConnection() as HttpURLConnection
        http.requestMethod = "POST"
        http.connectTimeout = CONNECT_TIMEOUT_MS
        // The read timeout applies to each read, so it limits a stall, not the whole response.
        // 90_000 fits in an Int.
        http.readTimeout = stallTimeoutMs.toInt()
        http.doOutput = true
        http.setRequestProperty("Authorization", "Bearer $token")
        http.setRequestProperty("Accept", "text/event-stream")
        http.setRequestProperty("Content-Type", "application/json")
        endpoint.versionHeaders().forEach { (name, value) -> http.setRequestProperty(name, value) }

        // Published before outputStream connects, so a cancel that arrives earlier skips the
        // network entirely.
        if (!connection.hold(http)) {
            http.disconnect()
            return null
        }

        http.outputStream.use { out ->
            out.write(OpenAiRequestBody.build(request).toByteArray(Charsets.UTF_8))
        }
        return http
    }

    /** Разобрать SSE-поток, отдавая фрагменты через emit, и собрать итоговый чанк. */
    private fun consume(
        input: InputStream,
        connection: Connection,
        requestId: String?,
        emit: (StreamChunk) -> Unit,
    ): StreamChunk {
        val parser = SseParser()
        val calls = ToolCallAccumulator()
        // A streaming decoder keeps a multi-byte character split across reads intact.
        val reader = input.reader(Charsets.UTF_8)
        val buffer = CharArray(READ_BUFFER_CHARS)
        var finishReason: FinishReason? = null
        var usage: TokenUsage? = null
        var sawTerminus = false

        fun apply(step: Step): StreamChunk? = when (step) {
            is Step.Stop -> step.chunk
            is Step.Continue -> {
                step.finishReason?.let { finishReason = it }
                step.usage?.let { usage = it }
                if (step.terminus) sawTerminus = true
                null
            }
        }

        while (true) {
            val read = try {
                reader.read(buffer)
            } catch (e: SocketTimeoutException) {
                // Only a stall becomes Timeout. The IOException from a disconnect caused by cancel
                // propagates to attempt, which reports Cancelled.
                return StreamChunk.Failed(ChatError.Timeout)
            }
            if (read < 0) break
            for (event in parser.feed(String(buffer, 0, read))) {
                apply(handle(event, calls, emit))?.let { return it }
            }
        }
        // Конец потока: дочитываем остаток парсера, итог решает, пришёл ли терминус.
        for (event in parser.flush()) {
            apply(handle(event, calls, emit))?.let { return it }
        }

        // With neither [DONE] nor finish_reason, the stream is treated as truncated.
        if (!sawTerminus && finishReason == null) return StreamChunk.Failed(ChatError.Network)
        return finish(calls, finishReason, usage, requestId, emit)
    }

    /** Шаг разбора одного события. */
    private sealed interface Step {
        data class Continue(
            val finishReason: FinishReason? = null,
            val usage: TokenUsage? = null,
            val terminus: Boolean = false,
        ) : Step

        data class Stop(val chunk: StreamChunk) : Step
    }

    private fun handle(
        event: SseEvent,
        calls: ToolCallAccumulator,
        emit: (StreamChunk) -> Unit,
    ): Step {
        val delta = when (event) {
            is SseEvent.Comment -> return Step.Continue()
            // [DONE] does not stop reading; the loop still runs to end of stream, and a later
            // Failure can still stop it.
            SseEvent.Done -> return Step.Continue(terminus = true)
            is SseEvent.Data -> when (val parsed = OpenAiWire.parseChunk(event.payload)) {
                is WireChunk.Failure ->
                    return Step.Stop(StreamChunk.Failed(ChatError.Provider(parsed.message.asForeignMessage())))
                // Unparseable payloads are skipped and do not end the stream.
                WireChunk.Unreadable -> return Step.Continue()
                is WireChunk.Delta -> parsed.delta
            }
        }

        // Empty fragments are not emitted.
        delta.content?.takeIf { it.isNotEmpty() }?.let { emit(StreamChunk.Text(it)) }
        delta.reasoning?.takeIf { it.isNotEmpty() }?.let { emit(StreamChunk.Reasoning(it)) }
        delta.toolCalls.forEach(calls::accept)

        // A provider finish_reason counts as a terminus even if [DONE] never arrives.
        return Step.Continue(finishReason = delta.finishReason, usage = delta.usage, terminus = delta.finishReason != null)
    }

    private fun finish(
        calls: ToolCallAccumulator,
        finishReason: FinishReason?,
        usage: TokenUsage?,
        responseId: String?,
        emit: (StreamChunk) -> Unit,
    ): StreamChunk {
        // TOOL_CALLS ставится по наличию собранных вызовов, а не по finishReason провайдера.
        if (!calls.isEmpty()) {
            val ready = try {
                calls.complete()
            } catch (e: ToolCallProtocolException) {
                // An incomplete or inconsistent set of calls fails the whole response instead of
                // returning partial calls.
                return StreamChunk.Failed(ChatError.Protocol(e.message.orEmpty()))
            }
            // The calls are sent before the terminal Completed chunk.
            emit(StreamChunk.ToolCallsReady(ready))
            return StreamChunk.Completed(FinishReason.TOOL_CALLS, usage, responseId)
        }
        // When only [DONE] arrived, the reason is UNKNOWN.
        return StreamChunk.Completed(finishReason ?: FinishReason.UNKNOWN, usage, responseId)
    }

    /**
     * Живое соединение попытки. [cancel] закрывает его из другого потока и поднимает
     * флажок [cancelled]; флажок закрывает окно между открытием соединения и публикацией
     * ссылки в [hold].
     */
    private class Connection {
        @Volatile
        private var http: HttpURLConnection? = null
        private val closed = AtomicBoolean(false)

        val cancelled: Boolean get() = closed.get()

        /**
         * Отдать открытое соединение чтению. false — уже отменено; тогда соединение
         * закрывает вызывающий.
         */
        fun hold(connection: HttpURLConnection): Boolean {
            if (closed.get()) return false
            http = connection
            // Гонка с cancel: флажок мог подняться ровно между проверкой и публикацией.
            if (closed.get()) {
                http = null
                return false
            }
            return true
        }

        fun cancel() {
            // Only the first call disconnects. The flag is raised before http is read, so a
            // concurrent hold sees it on its second check and backs out.
            if (closed.getAndSet(true)) return
            http?.disconnect()
            http = null
        }

        fun release() {
            // After cancel, the disconnect has already happened through cancel, so release leaves
            // it alone.
            if (closed.get()) return
            http?.disconnect()
            http = null
        }
    }

    private companion object {
        const val TAG = "ProxyLlmStream"

        /** Таймаут чтения: сколько соединение ждёт первого байта и между байтами ответа. */
        const val STALL_TIMEOUT_MS = 90_000L
        const val CONNECT_TIMEOUT_MS = 30_000

        const val REQUEST_ID_HEADER = "x-request-id"
        const val UPGRADE_REQUIRED = 426
        /**
         * 8 * 1024 = 8192 chars per read.
         */
        const val READ_BUFFER_CHARS = 8 * 1024
    }
}

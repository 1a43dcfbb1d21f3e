package com.velmevo.configurator.data.adapter.feedback

import com.velmevo.configurator.domain.model.feedback.FeedbackApiException
import com.velmevo.configurator.domain.model.feedback.FeedbackAttachment
import com.velmevo.configurator.domain.model.feedback.FeedbackComment
import com.velmevo.configurator.domain.model.feedback.FeedbackEntry
import com.velmevo.configurator.domain.model.feedback.FeedbackFailure
import com.velmevo.configurator.domain.model.feedback.FeedbackProblem
import com.velmevo.configurator.domain.model.feedback.LogUpload
import com.velmevo.configurator.domain.model.feedback.MyFeedbackPage
import com.velmevo.configurator.domain.model.feedback.isUnauthorized
import com.velmevo.configurator.domain.port.feedback.FeedbackApi
import com.velmevo.configurator.domain.port.feedback.SubmitAuth
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.usecase.auth.GetAccessToken
import com.velmevo.configurator.domain.usecase.auth.ParseAuthToken
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.zip.GZIPOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Реализация [FeedbackApi] на `java.net.HttpURLConnection`. Весь сетевой ввод‑вывод — на [Dispatchers.IO].
 *
 * Запросы кабинета идут с `Bearer`‑токеном; на отказ авторизации делается **одно** обновление
 * токена и повтор ([withTokenRetry]). Без токена (гость) отзыв уходит анонимно, [SubmitAuth.Anonymous].
 *
 * Двухэтапная загрузка: JSON создаёт запись, файлы уходят отдельным
 * `PUT {endpoint}/{id}/attachment/{screenshot|log}` с сырыми байтами. JSON‑тело отзыва
 * gzip‑сжато (`Content-Encoding: gzip`).
 */
class HttpFeedbackApi(
    private val endpoint: String,
    private val getAccessToken: GetAccessToken,
    private val parseToken: ParseAuthToken,
    private val log: LoggerRepository
) : FeedbackApi {

    // Каждый вызов [execute] открывает своё HttpURLConnection и отключает его по завершении.

    // ── Отправка отзыва ────────────────────────────────────────────────────────────────────

    override suspend fun submit(entry: FeedbackEntry, auth: SubmitAuth): Result<String> =
        withContext(Dispatchers.IO) {
            // The body is built and compressed once, so every attempt sends the same bytes under
            // the same Idempotency-Key.
            val body = entry.toRequestBody().toString().toByteArray(Charsets.UTF_8).gzip()
            when (auth) {
                // With a null token, post adds no Authorization header.
                SubmitAuth.Anonymous -> post(entry.id, body, token = null)
                is SubmitAuth.Interactive -> withTokenRetry { token ->
                    postAs(entry.id, body, token, auth.ownerSub)
                }
                // Снимок токена не продлевается: одна попытка без повтора.
                is SubmitAuth.Snapshot -> postAs(entry.id, body, auth.accessToken, auth.ownerSub)
            }
        }

    // ── Загрузка вложений ──────────────────────────────────────────────────────────────────

    override suspend fun uploadScreenshot(
        feedbackId: String, filename: String, bytes: ByteArray, commentId: String?
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // The Content-Type is taken from the bytes, not from the filename. The response body is
        // read and then dropped.
        execute(
            url = attachmentUrl(feedbackId, "screenshot", commentId),
            method = "PUT",
            headers = mapOf("Content-Type" to bytes.sniffImageMime(), "X-Filename" to filename),
            body = bytes
        ) { it.readBytes() }.map { }
    }

    /**
     * The log is already compressed by the caller. X-Uncompressed-Size carries its original
     * length, and Content-Encoding is not set because the gzip bytes are the file itself.
     */
    override suspend fun uploadLog(
        feedbackId: String, upload: LogUpload, commentId: String?
    ): Result<Unit> = withContext(Dispatchers.IO) {
        execute(
            url = attachmentUrl(feedbackId, "log", commentId),
            method = "PUT",
            headers = mapOf(
                "Content-Type" to "application/gzip",
                "X-Filename" to upload.filename,
                "X-Uncompressed-Size" to upload.uncompressedSize.toString()
            ),
            body = upload.gzipped
        ) { it.readBytes() }.map { }
    }

    // ── Кабинет заявителя (требуют токена, с повтором при отказе авторизации) ───────────────

    override suspend fun listMine(limit: Int, offset: Int): Result<MyFeedbackPage> =
        authedJson("GET", "/me/feedback?limit=$limit&offset=$offset")
            .map { it.asJsonObject.toMyFeedbackPage() }

    /**
     * A missing or non-array "comments" field gives an empty list, not a failure.
     */
    override suspend fun listComments(feedbackId: String): Result<List<FeedbackComment>> =
        authedJson("GET", "/me/feedback/${encode(feedbackId)}/comments").map {
            (it.asJsonObject.get("comments") as? JsonArray)?.map { c -> c.asJsonObject.toComment() }
                ?: emptyList()
        }

    override suspend fun postComment(feedbackId: String, body: String): Result<FeedbackComment> {
        val payload = JsonObject().apply { addProperty("body", body) }
        return authedJson("POST", "/me/feedback/${encode(feedbackId)}/comments", payload)
            .map { it.asJsonObject.toComment() }
    }

    override suspend fun listAttachments(feedbackId: String): Result<List<FeedbackAttachment>> =
        authedJson("GET", "/me/feedback/${encode(feedbackId)}/attachments").map {
            (it.asJsonObject.get("attachments") as? JsonArray)?.map { a -> a.asJsonObject.toAttachment() }
                ?: emptyList()
        }

    override suspend fun getAttachment(feedbackId: String, attachmentId: String): Result<ByteArray> =
        withContext(Dispatchers.IO) {
            // The address is checked before any token is fetched, so a bad configuration fails
            // without touching authorization.
            apiBase ?: return@withContext Result.failure(configError())
            val path = "/me/feedback/${encode(feedbackId)}/attachment/${encode(attachmentId)}"
            withTokenRetry { token ->
                execute(url = apiBase + path, method = "GET", headers = authorized(token)) { input ->
                    input.readAtMost(MAX_ATTACHMENT_BYTES)
                }
            }
        }

    /** Адрес API (origin), выведенный из [endpoint]; `null`, если вывести не удалось. */
    private val apiBase: String? = deriveApiBase(endpoint)

    /** Можно ли прикладывать `Bearer`‑токен к запросам на [endpoint]. */
    private val bearerAllowed: Boolean = allowsBearer(endpoint)

    // ── Общие сетевые примитивы ────────────────────────────────────────────────────────────

    /** Отправка от имени владельца [ownerSub]; успех — id принятого отзыва (см. [post]). */
    private fun postAs(entryId: String, body: ByteArray, token: String, ownerSub: String?): Result<String> {
        // Отзыв уходит только под своим владельцем: `sub` из токена должен совпасть с [ownerSub],
        // иначе сетевой попытки нет.
        if (parseToken(token)?.sub != ownerSub) {
            log.w(TAG, "отзыв $entryId ждёт своего владельца: токен принадлежит другому")
            // Code 0 marks a local refusal with no HTTP exchange behind it. The same code is used
            // when an attachment is too large.
            return Result.failure(FeedbackApiException(0, "Токен принадлежит другой учётной записи"))
        }
        return post(entryId, body, token)
    }

    private fun post(entryId: String, body: ByteArray, token: String?): Result<String> {
        val headers = buildMap {
            put("Content-Type", "application/json")
            put("Content-Encoding", "gzip")
            // The entry id is the idempotency key, so resending an entry whose reply was lost gets
            // 409 instead of a duplicate record.
            put("Idempotency-Key", entryId)
            // Токен прикладывается, только если адрес это допускает ([bearerAllowed]).
            if (token != null && bearerAllowed) put("Authorization", "Bearer $token")
        }
        // 409 — запись с таким ключом идемпотентности уже есть: считаем успехом. id берём из ответа,
        // а если его не разобрать — свой.
        return execute(endpoint, "POST", headers, body, alsoAccept = HTTP_CONFLICT) { it.readBytes() }
            .map { parseId(it) ?: entryId }
    }

    /** Авторизованный JSON-запрос к API с повтором при отказе авторизации. [body] — опциональное JSON-тело. */
    private suspend fun authedJson(method: String, path: String, body: JsonObject? = null): Result<JsonElement> =
        withContext(Dispatchers.IO) {
            apiBase ?: return@withContext Result.failure(configError())
            withTokenRetry { token ->
                val headers = authorized(token) + if (body != null) mapOf("Content-Type" to "application/json") else emptyMap()
                execute(url = apiBase + path, method = method, headers = headers, body = body?.toString()?.toByteArray(Charsets.UTF_8)) { input ->
                    input.readBytes()
                }
            }.mapCatching { JsonParser.parseString(String(it, Charsets.UTF_8)) }
        }

    /**
     * Вызывает [call] с актуальным токеном; если ответ — отказ авторизации ([isUnauthorized]),
     * один раз берёт принудительно обновлённый токен и повторяет. Не удалось получить токен —
     * возвращает эту ошибку.
     */
    private suspend fun <T> withTokenRetry(call: (String) -> Result<T>): Result<T> {
        val token = getAccessToken().getOrElse { return Result.failure(it) }
        val first = call(token)
        // Only one retry: the second result is returned as is, even if it is again an
        // authorization refusal.
        if (!first.isUnauthorized()) return first
        val fresh = getAccessToken(true).getOrElse { return Result.failure(it) }
        return call(fresh)
    }

    /**
     * Один сетевой обмен: [method] на [url] с [headers] (и опциональным [body]) → [read] ответа.
     * [alsoAccept] — дополнительный «успешный» код сверх 2xx (напр. 409 при идемпотентном POST).
     * Отказ или HTTP вне 2xx → [Result.failure].
     */
    private fun <T> execute(
        url: String,
        method: String,
        headers: Map<String, String>,
        body: ByteArray? = null,
        alsoAccept: Int? = null,
        read: (InputStream) -> T
    ): Result<T> {
        // Запросы с телом получают больший таймаут, чем запросы без тела.
        val timeout = if (body == null) TIMEOUT_MS else UPLOAD_TIMEOUT_MS
        // If the URL is malformed or the connection cannot be opened, there is nothing to
        // disconnect, so the failure is returned here rather than in the try below.
        val connection = try {
            (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = method
                connectTimeout = timeout
                readTimeout = timeout
                setRequestProperty("Accept", "application/json")
                // Caller headers are applied after Accept, so they can override it.
                headers.forEach { (name, value) -> setRequestProperty(name, value) }
                // doOutput must be set before outputStream is requested below, or writing the body
                // fails.
                if (body != null) doOutput = true
            }
        } catch (error: Exception) {
            log.w(TAG, "$method $url не выполнен: ${error.javaClass.simpleName}")
            return Result.failure(error)
        }
        try {
            if (body != null) connection.outputStream.use { it.write(body) }
            val code = connection.responseCode
            val ok = code in 200..299 || (alsoAccept != null && code == alsoAccept)
            if (!ok) {
                // Код ответа уходит в исключение, чтобы вызывающий мог различить причины отказа.
                connection.errorStream?.close()
                log.w(TAG, "$method не выполнен: HTTP $code")
                return Result.failure(FeedbackApiException(code, "HTTP $code"))
            }
            // A 409 accepted through alsoAccept is not 2xx, so HttpURLConnection serves its body
            // on errorStream and throws from inputStream; the stream is picked by code for that
            // reason.
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream ?: ByteArrayInputStream(ByteArray(0))
            // use closes the stream even if read throws. Such exceptions, including the size
            // overflow from readAtMost, end up in the catch below as a failure.
            return Result.success(stream.use(read))
        } catch (error: Exception) {
            log.w(TAG, "$method не выполнен: ${error.javaClass.simpleName}")
            return Result.failure(error)
        } finally {
            // disconnect в finally срабатывает и на раннем `return Result.failure(...)` выше.
            connection.disconnect()
        }
    }

    private fun authorized(token: String): Map<String, String> = mapOf("Authorization" to "Bearer $token")

    /** URL загрузки вложения к записи; `comment_id` привязывает вложение к комментарию. */
    private fun attachmentUrl(feedbackId: String, kind: String, commentId: String?): String {
        // Attachment uploads go to endpoint itself, not apiBase, and carry no Authorization
        // header.
        val base = "$endpoint/${encode(feedbackId)}/attachment/$kind"
        return if (commentId == null) base else "$base?comment_id=${encode(commentId)}"
    }

    /** Вытаскивает `id` записи из тела ответа POST. `null`, если не разобрать. */
    private fun parseId(bytes: ByteArray): String? = try {
        val root = JsonParser.parseString(String(bytes, Charsets.UTF_8))
        (root as? JsonObject)?.get("id")?.takeIf { it.isJsonPrimitive }?.asString
    } catch (error: Exception) {
        // Any parse failure gives null, and post then falls back to the entry id.
        null
    }

    /** Адрес отзывов задан неверно — жёсткий сбой настройки; сообщаем причину в журнал и ошибку. */
    private fun configError(): Throwable {
        log.e(TAG, "адрес сервера отзывов задан неверно: $endpoint", null)
        return FeedbackFailure(FeedbackProblem.BAD_CONFIG)
    }

    /**
     * Form encoding also escapes the slash, so an id cannot add path segments. For example, "a
     * b/c" becomes "a+b%2Fc".
     */
    private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")

    /** gzip‑сжатие тела запроса. */
    private fun ByteArray.gzip(): ByteArray {
        val out = ByteArrayOutputStream()
        GZIPOutputStream(out).use { it.write(this) }
        // The bytes are taken only after use has closed the gzip stream, because closing writes
        // the gzip trailer.
        return out.toByteArray()
    }

    /** Прочитать поток, но не больше [limit] байт; если данных больше — исключение. */
    private fun InputStream.readAtMost(limit: Int): ByteArray {
        // One byte past the limit is requested so a body of exactly the limit passes. With 10 MiB,
        // reading 10,485,761 bytes means the attachment is too large.
        val bytes = readNBytes(limit + 1)
        if (bytes.size > limit) {
            throw FeedbackApiException(0, "Вложение больше $limit байт")
        }
        return bytes
    }

    private companion object {
        /** HTTP 409 (уже принято) — успех повтора идемпотентного POST. */
        const val HTTP_CONFLICT = 409
        /**
         * Applied separately to connect and to read, so a request can wait up to 30 s on each.
         */
        const val TIMEOUT_MS = 30_000

        /** Таймаут запросов с телом (см. [TIMEOUT_MS]). */
        const val UPLOAD_TIMEOUT_MS = 60_000

        /** Потолок чтения вложения в байтах. */
        const val MAX_ATTACHMENT_BYTES = 10 * 1024 * 1024

        const val TAG = "FeedbackApi"
    }
}

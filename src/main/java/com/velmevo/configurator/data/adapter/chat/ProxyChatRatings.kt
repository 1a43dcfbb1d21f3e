/*
 * Sends a good or bad rating for one assistant request to the proxy as a JSON POST and reports the
 * outcome as a Result. It first gets an access token, then builds the body, then opens one
 * HttpURLConnection to the endpoint's rating URL with bearer auth and version headers. Every
 * failure is mapped to a ChatFailure: a token failure becomes NotAuthenticated or Network, a
 * non-2xx status becomes Http(code), and any other exception becomes Network.
 */
package com.velmevo.configurator.data.adapter.chat

import com.velmevo.configurator.domain.model.auth.NotAuthenticatedException
import com.velmevo.configurator.domain.model.chat.ChatError
import com.velmevo.configurator.domain.model.chat.ChatFailure
import com.velmevo.configurator.domain.model.chat.Rating
import com.velmevo.configurator.domain.port.chat.ChatRatings
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.usecase.auth.GetAccessToken
import com.google.gson.JsonObject
import java.net.HttpURLConnection
import java.net.URL
import kotlin.text.Charsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Отправляет оценку ответа ассистента на прокси. */
class ProxyChatRatings(
    private val endpoint: ProxyEndpoint,
    private val getAccessToken: GetAccessToken,
    private val log: LoggerRepository
) : ChatRatings {

    override suspend fun rate(requestId: String, rating: Rating, note: String?): Result<Unit> =
        withContext(Dispatchers.IO) {
            // If the token cannot be obtained, this returns early from withContext and makes no
            // network call; only NotAuthenticatedException maps to NotAuthenticated, and every
            // other token error maps to Network.
            val token = getAccessToken().getOrElse {
                val error = if (it is NotAuthenticatedException) ChatError.NotAuthenticated
                else ChatError.Network
                return@withContext Result.failure(ChatFailure(error))
            }
            val body = JsonObject().apply {
                addProperty("request_id", requestId)
                // Any rating other than GOOD is sent as "bad".
                addProperty("rating", if (rating == Rating.GOOD) "good" else "bad")
                // The note is trimmed and left out when it is null or blank; otherwise it is cut
                // to MAX_NOTE characters, so a 600-character note sends only its first 500.
                note?.trim()?.takeIf { it.isNotEmpty() }?.let {
                    addProperty("note", it.take(MAX_NOTE))
                }
            }
            runCatching {
                val connection = URL(endpoint.ratingUrl).openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = "POST"
                    connection.connectTimeout = TIMEOUT_MS
                    connection.readTimeout = TIMEOUT_MS
                    connection.doOutput = true
                    connection.setRequestProperty("Authorization", "Bearer $token")
                    connection.setRequestProperty("Content-Type", "application/json")
                    endpoint.versionHeaders().forEach { (name, value) ->
                        connection.setRequestProperty(name, value)
                    }
                    // Writing the body sends the request, and reading responseCode then waits for
                    // the status.
                    connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
                    val code = connection.responseCode
                    if (code !in 200..299) {
                        log.w(TAG, "оценка не принята: HTTP $code")
                        // This is thrown inside runCatching, so the fold below passes it through
                        // unchanged instead of turning it into Network.
                        throw ChatFailure(ChatError.Http(code))
                    }
                } finally {
                    // Runs whether the request succeeded or threw.
                    connection.disconnect()
                }
            }.fold(
                onSuccess = { Result.success(Unit) },
                onFailure = { t ->
                    if (t is ChatFailure) {
                        Result.failure(t)
                    } else {
                        // Any other exception, such as a connection error, a timeout or a
                        // malformed URL, is logged and reported as Network.
                        log.w(TAG, "оценка не отправлена: ${t.message}")
                        Result.failure(ChatFailure(ChatError.Network))
                    }
                }
            )
        }

    private companion object {
        const val TAG = "ProxyChatRatings"
        const val MAX_NOTE = 500
        /**
         * Used for both the connect and the read timeout, so each phase may wait up to 15 seconds.
         */
        const val TIMEOUT_MS = 15_000
    }
}

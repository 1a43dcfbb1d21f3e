/*
 * Streams command status notifications for a set of devices over a server-sent event connection,
 * and reconnects until the collector stops or the server refuses. observe runs a loop on the IO
 * dispatcher. Each pass gets an access token, then calls stream to POST the IMEI list and read the
 * event lines. Each notification that parse builds goes through a set of already delivered pairs
 * before it reaches the flow. The Outcome that stream returns decides whether the loop waits and
 * retries, forces a token refresh, or closes the flow.
 */
package com.velmevo.configurator.data.adapter.remote

import com.velmevo.configurator.domain.model.remote.RemoteCommandNotification
import com.velmevo.configurator.domain.model.remote.RemoteCommandStatus
import com.velmevo.configurator.domain.port.remote.RemoteCommandStream
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.usecase.auth.GetAccessToken
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn

class SseCommandStream(
    private val baseUrl: String,
    private val getAccessToken: GetAccessToken,
    private val gson: Gson,
    private val log: LoggerRepository
) : RemoteCommandStream {

    override fun observe(imeis: Set<String>): Flow<RemoteCommandNotification> = callbackFlow {
        // An empty set closes the flow at once, with no request sent.
        if (imeis.isEmpty()) {
            close()
            return@callbackFlow
        }
        // Pairs (cmdId, status) already delivered, so reconnects don't emit duplicates, while each
        // new status of a command (up to the terminal one) still passes
        val seen = mutableSetOf<Pair<Long, RemoteCommandStatus?>>()
        // The open connection: a blocking read without timeout ends only when it is closed
        val open = AtomicReference<HttpURLConnection?>()
        // Shift count for the backoff delay; capped at MAX_ATTEMPT_SHIFT.
        var attempt = 0
        // Set after a 401 so the next pass asks getAccessToken with force = true, then cleared
        // once a token is obtained.
        var tokenRejected = false

        val job = launch(Dispatchers.IO) {
            while (isActive) {
                val tokenResult = getAccessToken(force = tokenRejected)
                // A missing token ends the flow for good rather than retrying.
                if (tokenResult.isFailure) {
                    log.i(TAG, "поток не открыт: нет токена")
                    close()
                    return@launch
                }
                tokenRejected = false
                val outcome = stream(imeis, tokenResult.getOrThrow(), open) { notification ->
                    if (seen.add(notification.cmdId to notification.status)) trySendBlocking(notification)
                    // Runs for every parsed event, duplicates included, so any live traffic resets
                    // the backoff.
                    attempt = 0
                }
                if (outcome == Outcome.TOKEN_REJECTED) tokenRejected = true
                if (outcome == Outcome.FATAL) {
                    close()
                    return@launch
                }
                if (!isActive) return@launch
                // Exponential backoff, reset once an event arrives
                val waitMs = (RECONNECT_BASE_MS shl attempt).coerceAtMost(RECONNECT_MAX_MS)
                // Worked delays: attempts 0 to 4 wait 1, 2, 4, 8 and 16 seconds. Attempt 5 gives
                // 32 seconds, which is capped to 30. Capping attempt at 5 keeps the shift, and so
                // the delay, bounded.
                attempt = (attempt + 1).coerceAtMost(MAX_ATTEMPT_SHIFT)
                log.d(TAG, "переподключение через $waitMs мс")
                delay(waitMs)
            }
        }
        // Cancelling the collector cancels the reconnect loop and closes the open stream.
        awaitClose {
            job.cancel()
            // Disconnecting the current connection unblocks the read inside stream, which would
            // otherwise wait forever because readTimeout is 0.
            open.get()?.disconnect()
        }
    }.flowOn(Dispatchers.IO)

    private fun stream(
        imeis: Set<String>,
        token: String,
        open: AtomicReference<HttpURLConnection?>,
        onEvent: (RemoteCommandNotification) -> Unit
    ): Outcome {
        var connection: HttpURLConnection? = null
        return try {
            // readTimeout = 0 lets the event stream stay open indefinitely between events; only
            // connect has a 30 s limit.
            val conn = (URL("$baseUrl/devices/commands/stream").openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = CONNECT_TIMEOUT_MS
                readTimeout = 0
                setRequestProperty("Authorization", "Bearer $token")
                setRequestProperty("Accept", "text/event-stream")
                setRequestProperty("Content-Type", "application/json")
                doOutput = true
            }
            val body = JsonObject().apply {
                add("imei", JsonArray().apply { imeis.forEach { add(it) } })
            }
            connection = conn
            // Published before the write and the read so that awaitClose can disconnect a
            // connection that is still blocked in either one.
            open.set(conn)
            conn.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }

            val code = conn.responseCode
            when {
                // 400, 403 and 501 end the flow, because a retry with the same request is not
                // expected to succeed.
                code in FATAL_STATUSES -> {
                    log.w(TAG, "подписка невозможна: HTTP $code")
                    Outcome.FATAL
                }
                // 401 retries after a forced token refresh rather than being treated as fatal.
                code == HttpURLConnection.HTTP_UNAUTHORIZED -> {
                    log.w(TAG, "токен отвергнут сервером, обновим и повторим")
                    Outcome.TOKEN_REJECTED
                }
                // Any other non-2xx code, such as 500 or 503, goes through the normal backoff and
                // retry.
                code !in 200..299 -> {
                    log.w(TAG, "поток не открыт: HTTP $code")
                    Outcome.RETRY
                }
                else -> {
                    // Only non-blank "data:" lines of the event stream carry payloads
                    conn.inputStream.bufferedReader().useLines { lines ->
                        lines.forEach { line ->
                            val payload = line.removePrefix(DATA_PREFIX)
                            // removePrefix returns the line unchanged when the prefix is absent,
                            // so the startsWith check is what filters out comments, event names
                            // and blank lines.
                            if (line.startsWith(DATA_PREFIX) && payload.isNotBlank()) {
                                parse(payload)?.let(onEvent)
                            }
                        }
                    }
                    // The server closing a healthy stream also counts as a reason to reconnect.
                    Outcome.RETRY
                }
            }
        } catch (error: Exception) {
            // Any exception, including the one raised when awaitClose disconnects, becomes RETRY.
            // The loop then stops on its isActive check.
            log.d(TAG, "поток прерван: ${error.javaClass.simpleName}")
            Outcome.RETRY
        } finally {
            // Runs on every outcome, so each pass releases its connection before the next one
            // opens.
            connection?.disconnect()
        }
    }

    private fun parse(payload: String): RemoteCommandNotification? = try {
        val json = gson.fromJson(payload, JsonObject::class.java)
        // An event with no cmdId, or a null cmdId, is dropped.
        val cmdId = json["cmdId"]?.takeIf { !it.isJsonNull }?.asLong ?: return null
        // A missing imei becomes an empty string, and a missing or null cmdStatus leaves status
        // null.
        RemoteCommandNotification(
            imei = json["imei"]?.takeIf { !it.isJsonNull }?.asString ?: "",
            cmdId = cmdId,
            status = json["cmdStatus"]
                ?.takeIf { !it.isJsonNull }
                ?.asInt
                ?.let(RemoteCommandStatus::fromCode)
        )
    } catch (error: Exception) {
        // Malformed JSON or wrongly typed fields yield null, so one bad event doesn't end the
        // stream.
        log.d(TAG, "событие не разобрано")
        null
    }

    private enum class Outcome {
        RETRY, TOKEN_REJECTED, FATAL
    }

    private companion object {
        const val TAG = "SseCommandStream"
        const val DATA_PREFIX = "data:"
        const val CONNECT_TIMEOUT_MS = 30_000
        const val RECONNECT_BASE_MS = 1_000L
        const val RECONNECT_MAX_MS = 30_000L
        const val MAX_ATTEMPT_SHIFT = 5
        val FATAL_STATUSES = setOf(
            HttpURLConnection.HTTP_BAD_REQUEST,
            HttpURLConnection.HTTP_FORBIDDEN,
            HttpURLConnection.HTTP_NOT_IMPLEMENTED
        )
    }
}

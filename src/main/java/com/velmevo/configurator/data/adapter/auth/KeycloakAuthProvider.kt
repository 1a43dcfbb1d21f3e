/*
 * Authenticates against a Keycloak token endpoint with OAuth password and refresh_token grants
 * sent as form-encoded POSTs, and ends sessions through a logout endpoint. login and refresh first
 * check the client secret and then share token(), which parses a 2xx JSON body into AuthTokens or
 * turns an error body into a domain exception. Any other exception is logged and wrapped as
 * AuthUnreachableException. All network work runs on Dispatchers.IO, and each call opens its own
 * connection and disconnects it in finally.
 */
package com.velmevo.configurator.data.adapter.auth

import com.velmevo.configurator.domain.model.auth.AuthTokens
import com.velmevo.configurator.domain.model.auth.AuthUnreachableException
import com.velmevo.configurator.domain.model.auth.AuthenticationException
import com.velmevo.configurator.domain.model.auth.InvalidCredentialsException
import com.velmevo.configurator.domain.port.auth.AuthProvider
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Вход по Resource Owner Password Credentials grant через HTTP form-POST на token-endpoint
 * Keycloak.
 *
 * Ошибки трактуются дважды: коды OAuth Keycloak (`invalid_grant`) переходят в доменное
 * [InvalidCredentialsException], а сетевая недоступность — в техническое [AuthUnreachableException].
 */
class KeycloakAuthProvider(
    private val config: KeycloakConfig,
    private val gson: Gson,
    private val log: LoggerRepository,
) : AuthProvider {

    override suspend fun login(username: String, password: String): Result<AuthTokens> = withContext(Dispatchers.IO) {
        // The early return@withContext means no request is sent when the secret is blank, and the
        // AuthenticationException from missingSecret is returned unchanged.
        missingSecret()?.let { return@withContext Result.failure(it) }
        token(
            mapOf(
                "grant_type" to "password",
                "client_id" to config.clientId,
                "client_secret" to config.clientSecret,
                "username" to username,
                "password" to password,
            ),
        )
    }

    override suspend fun refresh(refreshToken: String): Result<AuthTokens> = withContext(Dispatchers.IO) {
        missingSecret()?.let { return@withContext Result.failure(it) }
        token(
            mapOf(
                "grant_type" to "refresh_token",
                "client_id" to config.clientId,
                "client_secret" to config.clientSecret,
                "refresh_token" to refreshToken,
            ),
        )
    }

    override suspend fun logout(refreshToken: String): Result<Unit> = withContext(Dispatchers.IO) {
        // Неуспешный HTTP-ответ только логируется; сбоем считается лишь исключение.
        runCatching {
            // Unlike login and refresh, logout does not call missingSecret, so a blank secret is
            // still sent.
            val connection = post(
                config.logoutUrl,
                form(
                    mapOf(
                        "client_id" to config.clientId,
                        "client_secret" to config.clientSecret,
                        "refresh_token" to refreshToken,
                    ),
                ),
            )
            try {
                if (connection.responseCode !in 200..299) {
                    log.w(TAG, "выход: HTTP ${connection.responseCode}")
                }
            } finally {
                connection.disconnect()
            }
            Unit
        }
    }

    private fun token(params: Map<String, String>): Result<AuthTokens> = runCatching {
        val connection = post(config.tokenUrl, form(params))
        try {
            // The error body is read before disconnect in finally. The exception is thrown inside
            // runCatching, so it reaches fold below as a failure.
            if (connection.responseCode !in 200..299) throw errorFor(connection.responseCode, readError(connection))
            gson.fromJson(
                connection.inputStream.bufferedReader().use { it.readText() },
                JsonObject::class.java,
            ).toTokens()
        } finally {
            connection.disconnect()
        }
    }.fold(
        onSuccess = { Result.success(it) },
        onFailure = { e ->
            if (e is InvalidCredentialsException || e is AuthenticationException) {
                // Domain exceptions pass through unchanged, so callers can tell wrong credentials
                // from an unreachable server.
                Result.failure(e)
            } else {
                // Connection refusal, a 15 s timeout and unparsable JSON all take this branch.
                log.w(TAG, "запрос к ${config.baseUrl} не выполнен: ${e.message}")
                Result.failure(AuthUnreachableException("Сервер авторизации недоступен: ${e.message}"))
            }
        },
    )

    /** Ошибка, если в сборке не задан клиентский секрет; иначе `null`. */
    private fun missingSecret(): Exception? = config.clientSecret
        .takeIf { it.isBlank() }
        ?.let {
            // This logs at error level on every login or refresh attempt while the secret is
            // blank.
            log.e(TAG, "KEYCLOAK_CLIENT_SECRET не задан в этой сборке")
            AuthenticationException("Сборка собрана без ключа авторизации (KEYCLOAK_CLIENT_SECRET)")
        }

    /**
     * Разбирает поля `error`/`error_description` ответа Keycloak. `invalid_grant` даёт
     * [InvalidCredentialsException]; описание, совпадающее с [BAD_CREDENTIALS], в него не
     * передаётся. Остальные коды дают [AuthenticationException].
     */
    private fun errorFor(code: Int, detail: JsonObject?): Exception {
        // For example, {"error":"invalid_grant","error_description":"Invalid user credentials"}
        // gives InvalidCredentialsException(null) because the regex matches, while "Account
        // disabled" would be passed on as the message.
        val error = detail?.get("error").asStringOrNull().orEmpty()
        val description = detail?.get("error_description").asStringOrNull().orEmpty()
        log.w(TAG, "HTTP $code" + if (error.isNotEmpty()) " | $error" else "")
        if (error == "invalid_grant") {
            return InvalidCredentialsException(description.takeIf { it.isNotEmpty() && !BAD_CREDENTIALS.containsMatchIn(it) })
        }
        // The message falls back from description to error code and then to the status. An empty
        // 503 body gives "HTTP 503".
        return AuthenticationException(description.ifEmpty { error.ifEmpty { "HTTP $code" } })
    }

    private fun JsonObject.toTokens(): AuthTokens {
        // now is read once, so both expirations share the same base. With expires_in 300,
        // expiresAt is now + 300000.
        val now = System.currentTimeMillis()
        val expiresInMs = lifetimeMs("expires_in")
        val refreshExpiresInMs = lifetimeMs("refresh_expires_in")
        return AuthTokens(
            accessToken = getOrEmpty("access_token"),
            refreshToken = getOrEmpty("refresh_token"),
            // Без срока жизни access-токен считается уже истёкшим.
            expiresAt = now + (expiresInMs ?: 0L),
            // Без срока жизни refresh-токен считается бессрочным.
            refreshExpiresAt = refreshExpiresInMs?.let { now + it } ?: Long.MAX_VALUE,
        )
    }

    /**
     * A missing or JSON-null field becomes an empty string instead of failing the login.
     */
    private fun JsonObject.getOrEmpty(name: String): String = get(name).asStringOrNull().orEmpty()

    /** Время жизни токена в мс; `null` — поле отсутствует, не распарсилось или не положительное. */
    private fun JsonObject.lifetimeMs(field: String): Long? = get(field)
        ?.takeUnless { it.isJsonNull }
        ?.let { runCatching { it.asLong }.getOrNull() }
        ?.takeIf { it > 0 }
        ?.times(1000L)

    /**
     * A missing error stream, or a body that is not a JSON object, yields null. errorFor then
     * still builds a message from the status code.
     */
    private fun readError(connection: HttpURLConnection): JsonObject? = try {
        connection.errorStream?.use { stream ->
            gson.fromJson(stream.bufferedReader().readText(), JsonObject::class.java)
        }
    } catch (e: Exception) {
        null
    }

    /**
     * The body is written before this returns, so the request is already under way. The caller
     * owns the connection and must disconnect it.
     */
    private fun post(url: String, body: String): HttpURLConnection =
        (URL(url).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            connectTimeout = TIMEOUT_MS
            readTimeout = TIMEOUT_MS
            doOutput = true
            setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            // Closing the output stream with use ends the request body before responseCode is
            // read.
            outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
        }

    /**
     * For example, {"grant_type":"password","username":"a b"} becomes
     * "grant_type=password&username=a+b", because URLEncoder encodes a space as +.
     */
    private fun form(params: Map<String, String>): String =
        params.entries.joinToString("&") { "${encode(it.key)}=${encode(it.value)}" }

    private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")

    /** JsonNull трактуется как отсутствие поля: иначе `asString` кидает на `{"access_token": null}`. */
    private fun JsonElement?.asStringOrNull(): String? = takeUnless { it == null || it.isJsonNull }?.asString

    private companion object {
        const val TAG = "KeycloakAuthProvider"
        /**
         * This applies separately to connecting and to each read, so one request can take longer
         * than 15 s in total.
         */
        const val TIMEOUT_MS = 15_000

        /** Текст описания о неверных учётных данных, без учёта регистра. */
        val BAD_CREDENTIALS = Regex("""invalid\s+(user\s+)?credentials""", RegexOption.IGNORE_CASE)
    }
}

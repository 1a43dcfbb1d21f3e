/*
 * Fetches the model list from the proxy with a bearer token and version headers, turns each JSON
 * entry into an LlmModel and keeps the last successful list in memory. models() checks the cache
 * age, then gets a token, then does a blocking GET whose body goes to parse(), which uses
 * modalities() for the vision flag.
 */
package com.velmevo.configurator.data.adapter.chat

import com.velmevo.configurator.domain.port.chat.LlmCatalog
import com.velmevo.configurator.domain.port.chat.LlmModel
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.usecase.auth.GetAccessToken
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * [LlmCatalog], читающий список моделей с прокси (OpenAI-совместимый
 * формат: `{ "data": [ { "id", "x_available", "x_context_window", "x_modalities" }, ... ] }`).
 *
 * Фильтрация:
 *  - `x_available == false` — модель скрываем;
 *  - `x_context_window` отсутствует или `<= 0` — модель остаётся в списке, но без размера контекста;
 *  - `image` в `x_modalities` определяет [LlmModel.vision].
 *
 * Кэш — в памяти процесса с простым TTL. Ошибка НЕ кэшируется, чтобы
 * повторный запрос честно перечитал список.
 */
class ProxyLlmCatalog(
    private val endpoint: ProxyEndpoint,
    private val getAccessToken: GetAccessToken,
    private val log: LoggerRepository,
    private val clock: () -> Long = { System.currentTimeMillis() },
) : LlmCatalog {

    // Null until the first successful parse; together with cachedAt it is written only after
    // parsing succeeds.
    private var cache: List<LlmModel>? = null
    private var cachedAt: Long = 0L

    override suspend fun models(): Result<List<LlmModel>> = withContext(Dispatchers.IO) {
        // Example: cachedAt 1_000_000 and clock 1_250_000 give 250_000 < 300_000, so the cached
        // list is returned; at 1_300_000 the age equals the TTL and the list is fetched again.
        cache?.let { if (clock() - cachedAt < CACHE_TTL_MS) return@withContext Result.success(it) }
        // A token failure is returned as is, without a request or a log entry.
        val token = getAccessToken().getOrElse { return@withContext Result.failure(it) }

        val result = runCatching {
            val connection = (URL(endpoint.modelsUrl).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = TIMEOUT_MS
                readTimeout = TIMEOUT_MS
                setRequestProperty("Authorization", "Bearer $token")
                endpoint.versionHeaders().forEach { (name, value) -> setRequestProperty(name, value) }
            }
            try {
                val code = connection.responseCode
                // Any non-2xx status becomes an exception here, so the body is never read.
                if (code !in 200..299) error("список моделей не получен: HTTP $code")
                val body = connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                parse(body).also { cache = it; cachedAt = clock() }
            } finally {
                // Runs on success and on every exception, including the HTTP status error.
                connection.disconnect()
            }
        }
        // Failures are logged as a warning and still returned to the caller; nothing is cached for
        // them.
        result.onFailure { log.w(TAG, "список моделей не получен: ${it.message}") }
        result
    }

    private fun parse(body: String): List<LlmModel> {
        // A body without a data array yields an empty list, which counts as success and is cached;
        // a non-object root throws and becomes a failure.
        val data = JsonParser.parseString(body).asJsonObject.getAsJsonArray("data") ?: return emptyList()
        return data.mapNotNull { element ->
            val obj = element.takeIf { it.isJsonObject }?.asJsonObject ?: return@mapNotNull null
            // Only an explicit false hides a model; a missing or true flag keeps it.
            if (obj.get("x_available")?.takeIf { it.isJsonPrimitive }?.asBoolean == false) return@mapNotNull null

            val id = obj.get("id")?.takeIf { it.isJsonPrimitive }?.asString ?: return@mapNotNull null
            // Example: 128000 stays 128000, while 0, -1, a string or a missing field give null.
            val contextWindow = obj.get("x_context_window")?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asInt
                ?.takeIf { it > 0 }
            LlmModel(
                id = id,
                contextWindow = contextWindow,
                vision = modalities(obj).any { it.equals("image", ignoreCase = true) },
            )
        }
    }

    private fun modalities(obj: JsonObject): List<String> {
        // A missing or non-array field means vision is false.
        val array = obj.get("x_modalities")?.takeIf { it.isJsonArray }?.asJsonArray ?: return emptyList()
        return array.mapNotNull { it.takeIf { e -> e.isJsonPrimitive }?.asString }
    }

    private companion object {
        const val TAG = "ProxyLlmCatalog"
        const val TIMEOUT_MS = 10_000
        const val CACHE_TTL_MS = 300_000L
    }
}

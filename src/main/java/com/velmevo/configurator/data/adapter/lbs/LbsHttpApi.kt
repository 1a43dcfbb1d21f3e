/*
 * Implements the location-service account API over plain HttpURLConnection, covering BLE beacon
 * lists and device keys. Each public call builds a path and an optional JSON payload, then hands
 * off to request, which gets a bearer token, runs execute, and retries once if the server returns
 * 401. The resulting HttpResult is then turned into an LbsResponse. Transport failures, HTTP error
 * statuses and unparseable bodies all come back as failure responses rather than exceptions, and
 * the to* mappers fill absent JSON fields with defaults.
 */
package com.velmevo.configurator.data.adapter.lbs

import com.velmevo.configurator.domain.model.lbs.BleBeacon
import com.velmevo.configurator.domain.model.lbs.BleList
import com.velmevo.configurator.domain.model.lbs.DeviceKey
import com.velmevo.configurator.domain.model.lbs.DeviceKeyListItem
import com.velmevo.configurator.domain.model.lbs.LbsErrorCode
import com.velmevo.configurator.domain.model.lbs.LbsResponse
import com.velmevo.configurator.domain.port.lbs.LbsApi
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.usecase.auth.GetAccessToken
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLEncoder

class LbsHttpApi(
    private val baseUrl: String,
    private val getAccessToken: GetAccessToken,
    private val gson: Gson,
    private val log: LoggerRepository,
) : LbsApi {

    /**
     * The list endpoints go through asJsonArrayOrEmpty, so a 2xx body that is an object instead of
     * an array yields an empty list rather than an error.
     */
    override suspend fun listBleLists(): LbsResponse =
        request("GET", "/api/v1/account/ble-lists") { element ->
            asJsonArrayOrEmpty(element).map { toBleList(it.asJsonObject) }
        }

    override suspend fun createBleList(name: String, comment: String?): LbsResponse =
        request(
            "POST",
            "/api/v1/account/ble-lists",
            body("name" to name, "comment" to comment),
        ) { element -> toBleList(element.asJsonObject) }

    override suspend fun updateBleList(id: String, name: String?, comment: String?): LbsResponse =
        request(
            "PATCH",
            "/api/v1/account/ble-lists/${encode(id)}",
            body("name" to name, "comment" to comment),
        ) { element -> toBleList(element.asJsonObject) }

    /**
     * The mapper returns null, so a successful delete is success(null) whatever the body holds.
     */
    override suspend fun deleteBleList(id: String): LbsResponse =
        request("DELETE", "/api/v1/account/ble-lists/${encode(id)}") { null }

    /**
     * The PUT sends the full beacon array, and the server's returned array becomes the result. A
     * beacon with a null comment is sent without a "comment" key.
     */
    override suspend fun replaceBeacons(id: String, beacons: List<BleBeacon>): LbsResponse {
        val payload = JsonArray().apply {
            beacons.forEach { beacon ->
                add(JsonObject().apply {
                    addProperty("mac", beacon.mac)
                    addProperty("lat", beacon.lat)
                    addProperty("lon", beacon.lon)
                    addProperty("accuracy", beacon.accuracy)
                    beacon.comment?.let { addProperty("comment", it) }
                })
            }
        }
        return request("PUT", "/api/v1/account/ble-lists/${encode(id)}/beacons", payload) { element ->
            asJsonArrayOrEmpty(element).map { toBeacon(it.asJsonObject) }
        }
    }

    override suspend fun listDeviceKeys(): LbsResponse =
        request("GET", "/api/v1/account/device-keys") { element ->
            asJsonArrayOrEmpty(element).map { toDeviceKeyListItem(it.asJsonObject) }
        }

    override suspend fun getDeviceKey(id: String): LbsResponse =
        request("GET", "/api/v1/account/device-keys/${encode(id)}") { element ->
            toDeviceKey(element.asJsonObject)
        }

    override suspend fun createDeviceKey(name: String, bleListId: String?): LbsResponse =
        request(
            "POST",
            "/api/v1/account/device-keys",
            body("name" to name, "ble_list_id" to bleListId),
        ) { element -> toDeviceKey(element.asJsonObject) }

    override suspend fun updateDeviceKey(
        id: String,
        name: String?,
        isActive: Boolean?,
        bleListId: String?,
    ): LbsResponse =
        request(
            "PATCH",
            "/api/v1/account/device-keys/${encode(id)}",
            body("name" to name, "is_active" to isActive, "ble_list_id" to bleListId),
        ) { element -> toDeviceKey(element.asJsonObject) }

    override suspend fun deleteDeviceKey(id: String): LbsResponse =
        request("DELETE", "/api/v1/account/device-keys/${encode(id)}") { null }

    /**
     * The work runs on Dispatchers.IO because execute blocks on the socket. The map lambda only
     * runs for a 2xx response with a non-blank body, and any exception it throws is turned into a
     * failure by toResponse.
     */
    private suspend fun request(
        method: String,
        path: String,
        payload: JsonElement? = null,
        map: (JsonElement) -> Any?,
    ): LbsResponse = withContext(Dispatchers.IO) {
        // If no token can be obtained, no HTTP request is made and the caller gets the same
        // AUTH_REQUIRED failure that a 401 or 403 would give.
        val token = getAccessToken().getOrElse { return@withContext authRequired() }
        var result = execute(method, path, payload, token)
        // On 401 retry once with a refreshed token
        if (result.status == 401) {
            val freshToken = getAccessToken(true)
                .getOrElse { return@withContext authRequired() }
            result = execute(method, path, payload, freshToken)
        }
        // For timeouts and network errors this logs status 0, since HttpResult keeps its default.
        log.d(TAG, "$method $path -> ${result.status}")
        result.toResponse(map)
    }

    /**
     * The order of checks matters: a transport failure wins, then a non-2xx status, then the
     * empty-body case. Only after those is the body parsed. An asJsonObject call on a non-object
     * element throws, and it lands in the catch as UNKNOWN_ERROR.
     */
    private fun HttpResult.toResponse(map: (JsonElement) -> Any?): LbsResponse {
        failure?.let { return it }
        return when {
            status !in 200..299 -> httpError()
            status == HTTP_NO_CONTENT || body.isNullOrBlank() -> LbsResponse.success(null)
            else -> try {
                LbsResponse.success(map(gson.fromJson(body, JsonElement::class.java)))
            } catch (e: Exception) {
                log.w(TAG, "ответ не разобран: ${e.javaClass.simpleName}")
                LbsResponse.failure(
                    error = "Некорректный ответ сервера",
                    errorCode = LbsErrorCode.UNKNOWN_ERROR,
                )
            }
        }
    }

    /**
     * The message is taken from the first non-blank field among "detail", "message" and "error".
     * If the body is null, not JSON, or that field cannot be read as a string, it falls back to
     * text like "HTTP 500". For example, 422 with {"detail":"bad mac"} gives VALIDATION_ERROR "bad
     * mac", while 401, 403 and 404 ignore the body and use fixed texts.
     */
    private fun HttpResult.httpError(): LbsResponse {
        val detail = try {
            val obj = gson.fromJson(body, JsonObject::class.java)
            obj?.stringOrNull("detail") ?: obj?.stringOrNull("message") ?: obj?.stringOrNull("error")
        } catch (e: Exception) {
            null
        }
        val message = detail ?: "HTTP $status"
        return when (status) {
            HTTP_UNPROCESSABLE -> LbsResponse.failure(
                error = message,
                errorCode = LbsErrorCode.VALIDATION_ERROR,
                statusCode = status,
            )
            401, 403 -> LbsResponse.failure(
                error = "Требуется вход",
                errorCode = LbsErrorCode.AUTH_REQUIRED,
                statusCode = status,
            )
            404 -> LbsResponse.failure(
                error = "Не найдено",
                errorCode = LbsErrorCode.NOT_FOUND,
                statusCode = status,
            )
            else -> LbsResponse.failure(
                error = message,
                errorCode = LbsErrorCode.HTTP_ERROR,
                statusCode = status,
            )
        }
    }

    /**
     * Returns either status plus body, or a prebuilt failure. Nothing is thrown to the caller.
     */
    private fun execute(
        method: String,
        path: String,
        payload: JsonElement?,
        token: String,
    ): HttpResult = try {
        // All headers and doOutput are set inside apply before outputStream is opened.
        // HttpURLConnection rejects header changes once the connection has started.
        val connection = (URL(baseUrl + path).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            connectTimeout = TIMEOUT_MS
            readTimeout = TIMEOUT_MS
            setRequestProperty("Authorization", "Bearer $token")
            setRequestProperty("Accept", "application/json")
            if (payload != null) {
                setRequestProperty("Content-Type", "application/json")
                doOutput = true
                // payload.toString() is compact JSON, and Kotlin's toByteArray() encodes it as
                // UTF-8.
                outputStream.use { it.write(payload.toString().toByteArray()) }
            }
        }
        try {
            val code = connection.responseCode
            // Error responses are read from errorStream, which can be null when the server sends
            // no body. In that case body stays null and httpError falls back to "HTTP <status>".
            val text = if (code in 200..299) {
                connection.inputStream.bufferedReader().use { it.readText() }
            } else {
                connection.errorStream?.bufferedReader()?.use { it.readText() }
            }
            HttpResult(status = code, body = text)
        } finally {
            // Runs on both success and read failure, so the connection is released before any
            // catch below maps the exception.
            connection.disconnect()
        }
    } catch (e: SocketTimeoutException) {
        HttpResult(
            failure = LbsResponse.failure(
                error = "Превышено время ожидания",
                errorCode = LbsErrorCode.TIMEOUT,
            ),
        )
    } catch (e: Exception) {
        // Only the exception class name is logged, not its message.
        log.w(TAG, "$method $path не выполнен: ${e.javaClass.simpleName}")
        HttpResult(
            failure = LbsResponse.failure(
                error = "Нет связи с сервером",
                errorCode = LbsErrorCode.NETWORK_ERROR,
            ),
        )
    }

    /**
     * Uses statusCode 401 even though no request was sent, so callers see the same shape as a
     * server 401.
     */
    private fun authRequired(): LbsResponse = LbsResponse.failure(
        error = "Требуется вход",
        errorCode = LbsErrorCode.AUTH_REQUIRED,
        statusCode = 401,
    )

    /**
     * Null values are skipped rather than written as JSON null. So body("name" to null, "comment"
     * to "x") produces {"comment":"x"}, and a PATCH through this helper leaves null fields
     * untouched and cannot clear them.
     */
    private fun body(vararg fields: Pair<String, Any?>): JsonObject = JsonObject().apply {
        fields.forEach { (key, value) ->
            when (value) {
                null -> Unit
                is String -> addProperty(key, value)
                is Boolean -> addProperty(key, value)
                is Number -> addProperty(key, value)
                else -> addProperty(key, value.toString())
            }
        }
    }

    /**
     * The id is form-encoded as a single path segment, so a "/" inside it becomes %2F and cannot
     * add path levels.
     */
    private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")

    private fun asJsonArrayOrEmpty(element: JsonElement): List<JsonElement> =
        if (element.isJsonArray) element.asJsonArray.toList() else emptyList()

    /**
     * Returns null for an absent key, a JSON null or a blank string. A number is returned in its
     * text form, while an object throws, which callers catch via toResponse.
     */
    private fun JsonObject.stringOrNull(key: String): String? =
        get(key)?.takeUnless { it.isJsonNull }?.asString?.takeIf { it.isNotBlank() }

    /**
     * Missing required strings become "" and a missing or non-array "beacons" becomes an empty
     * list, so a sparse object still maps without error.
     */
    private fun toBleList(obj: JsonObject): BleList = BleList(
        id = obj.stringOrNull("id").orEmpty(),
        clientId = obj.stringOrNull("client_id").orEmpty(),
        name = obj.stringOrNull("name").orEmpty(),
        comment = obj.stringOrNull("comment"),
        createdAt = obj.stringOrNull("created_at").orEmpty(),
        beacons = obj.get("beacons")?.takeIf { it.isJsonArray }
            ?.asJsonArray?.map { toBeacon(it.asJsonObject) } ?: emptyList(),
    )

    /**
     * A missing or null lat, lon or accuracy becomes 0.0, which cannot be told apart from a real
     * zero.
     */
    private fun toBeacon(obj: JsonObject): BleBeacon = BleBeacon(
        id = obj.stringOrNull("id"),
        mac = obj.stringOrNull("mac").orEmpty(),
        lat = obj.get("lat")?.takeUnless { it.isJsonNull }?.asDouble ?: 0.0,
        lon = obj.get("lon")?.takeUnless { it.isJsonNull }?.asDouble ?: 0.0,
        accuracy = obj.get("accuracy")?.takeUnless { it.isJsonNull }?.asDouble ?: 0.0,
        comment = obj.stringOrNull("comment"),
    )

    /**
     * Reads the full "key", unlike the list item, which only carries "masked_key". A missing
     * is_active maps to false.
     */
    private fun toDeviceKey(obj: JsonObject): DeviceKey = DeviceKey(
        id = obj.stringOrNull("id").orEmpty(),
        clientId = obj.stringOrNull("client_id").orEmpty(),
        name = obj.stringOrNull("name").orEmpty(),
        key = obj.stringOrNull("key").orEmpty(),
        bleListId = obj.stringOrNull("ble_list_id"),
        isActive = obj.get("is_active")?.takeUnless { it.isJsonNull }?.asBoolean ?: false,
        createdAt = obj.stringOrNull("created_at").orEmpty(),
    )

    private fun toDeviceKeyListItem(obj: JsonObject): DeviceKeyListItem = DeviceKeyListItem(
        id = obj.stringOrNull("id").orEmpty(),
        clientId = obj.stringOrNull("client_id").orEmpty(),
        name = obj.stringOrNull("name").orEmpty(),
        maskedKey = obj.stringOrNull("masked_key").orEmpty(),
        bleListId = obj.stringOrNull("ble_list_id"),
        isActive = obj.get("is_active")?.takeUnless { it.isJsonNull }?.asBoolean ?: false,
        createdAt = obj.stringOrNull("created_at").orEmpty(),
    )

    /**
     * Either failure is set (status 0, body null) or status/body hold the server reply. toResponse
     * checks failure first.
     */
    private data class HttpResult(
        val status: Int = 0,
        val body: String? = null,
        val failure: LbsResponse? = null,
    )

    private companion object {
        const val TAG = "LbsHttpApi"
        // Applied separately to connect and read, so one attempt can wait up to about 30 s, and
        // the 401 retry can double that.
        const val TIMEOUT_MS = 15_000
        const val HTTP_NO_CONTENT = 204
        const val HTTP_UNPROCESSABLE = 422
    }
}

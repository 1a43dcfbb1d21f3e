/*
 * Implements the remote API over plain HTTP. Each public method builds a path or JSON body and
 * passes it to request with a lambda that maps the parsed JSON root to domain models. request gets
 * a bearer token, runs execute on the IO dispatcher and retries once with a force-refreshed token
 * on 401. It then logs the call and lets toResponse turn the HttpResult into a RemoteResponse.
 * Transport exceptions become pre-built failures inside execute, and the parsing helpers turn
 * missing or JSON-null fields into null or defaults.
 */
package com.velmevo.configurator.data.adapter.remote

import com.velmevo.configurator.domain.model.remote.RemoteCommand
import com.velmevo.configurator.domain.model.remote.RemoteCommandStatus
import com.velmevo.configurator.domain.model.remote.RemoteCommandSubmission
import com.velmevo.configurator.domain.model.remote.RemoteDevice
import com.velmevo.configurator.domain.model.remote.RemoteDevicePage
import com.velmevo.configurator.domain.model.remote.RemoteErrorCode
import com.velmevo.configurator.domain.model.remote.RemoteGroup
import com.velmevo.configurator.domain.model.remote.RemoteResponse
import com.velmevo.configurator.domain.port.remote.RemoteApi
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.usecase.auth.GetAccessToken
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLEncoder
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * HTTP-клиент Velmevo API на [HttpURLConnection]; JSON разбираем вручную через [JsonObject].
 * Исключения транспорта и разбора превращаются в ошибочный [RemoteResponse].
 *
 * Авторизация: Bearer-токен берётся из [GetAccessToken]; при 401 — один повтор с
 * принудительным обновлением токена.
 */
class VelmevoRemoteApi(
    private val baseUrl: String,
    private val getAccessToken: GetAccessToken,
    private val gson: Gson,
    private val log: LoggerRepository,
) : RemoteApi {

    override suspend fun getDevices(
        groupId: String,
        offset: Int,
        limit: Int,
        order: String,
        recursively: Boolean,
        search: String?,
    ): RemoteResponse<RemoteDevicePage> {
        // A null or whitespace-only search counts as no search, so "  " goes to the list endpoint.
        // groupId and recursively are only sent on that list path.
        val query = search?.takeIf { it.isNotBlank() }
        val path = if (query == null) {
            "/devices/list?groupId=${encode(groupId)}&offset=$offset&limit=$limit" +
                "&order=${encode(order)}&recursively=$recursively"
        } else {
            "/devices/search?query=${encode(query)}&offset=$offset&limit=$limit&order=${encode(order)}"
        }
        // The list endpoint gets POST with no body, so execute still opens and closes an empty
        // output stream for it.
        val method = if (query == null) "POST" else "GET"
        return request(path, method = method, body = null) {
            // If the root is not an object, asJsonObject throws, and toResponse turns that into
            // UNKNOWN_ERROR. A missing total becomes 0.
            val root = it.asJsonObject
            RemoteDevicePage(
                devices = root.list("items").map { raw -> raw.asJsonObject.toDevice() },
                total = root.intOrNull("total") ?: 0,
            )
        }
    }

    override suspend fun getGroups(): RemoteResponse<List<RemoteGroup>> =
        request("/groups/list", method = "GET", body = null) {
            // list accepts either a bare array root or an object holding "items".
            it.list("items").map { raw -> raw.asJsonObject.toGroup() }
        }

    override suspend fun sendCommands(
        imei: String,
        commands: List<String>,
    ): RemoteResponse<RemoteCommandSubmission> {
        // The transaction id is generated here and returned in the submission whatever the server
        // echoes, so the caller can later pass it to getCommandHistory.
        val transactionId = UUID.randomUUID().toString()
        val body = JsonObject().apply {
            // The single imei is sent wrapped in a one-element array.
            add("imei", JsonArray().also { it.add(imei) })
            add("commands", JsonArray().also { cmds -> commands.forEach(cmds::add) })
            addProperty("creatorType", CREATOR_USER)
            addProperty("transactionId", transactionId)
        }
        return request("/devices/commands", method = "POST", body = body) {
            RemoteCommandSubmission(
                transactionId = transactionId,
                commands = it.list("commands").map { raw -> raw.asJsonObject.toCommand() },
            )
        }
    }

    override suspend fun getCommandHistory(
        imei: String,
        transactionId: String,
    ): RemoteResponse<List<RemoteCommand>> {
        // Only the first page is requested: offset 0 and limit PAGE_SIZE (100).
        val query = "imei=${encode(imei)}&transactionId=${encode(transactionId)}" +
            "&offset=0&limit=$PAGE_SIZE&forAllUsers=true&creatorType=$CREATOR_USER"
        return request("/devices/commands/history?$query", method = "GET", body = null) {
            it.list("commands").map { raw -> raw.asJsonObject.toCommand() }
        }
    }

    override suspend fun searchCommandHistory(
        imei: String,
        commands: List<String>,
    ): RemoteResponse<List<RemoteCommand>> {
        val body = JsonObject().apply {
            addProperty("imei", imei)
            addProperty("offset", 0)
            addProperty("limit", PAGE_SIZE)
            // The command texts are sent as the array to match in the cached history.
            add("cmdTextArray", JsonArray().also { arr -> commands.forEach(arr::add) })
        }
        return request("/devices/commands/history/cache", method = "POST", body = body) {
            it.list("commands").map { raw -> raw.asJsonObject.toCommand() }
        }
    }

    override suspend fun renameDevice(
        imei: String,
        name: String,
    ): RemoteResponse<Unit> {
        val body = JsonObject().apply {
            addProperty("imei", imei)
            addProperty("name", name)
        }
        // The mapper ignores its input. An empty 2xx body gives success(Unit) without calling it,
        // which fits T = Unit here.
        return request("/devices/rename", method = "POST", body = body) { }
    }

    // ---- транспорт -----------------------------------------------------------------------

    /**
     * Выполняет запрос с одним повтором на 401 и переводит ответ/ошибку в [RemoteResponse].
     */
    private suspend fun <T> request(
        path: String,
        method: String,
        body: JsonElement?,
        map: (JsonElement) -> T,
    ): RemoteResponse<T> = withContext(Dispatchers.IO) {
        // If no token can be obtained, AUTH_REQUIRED is returned and no HTTP call is made.
        val token = getAccessToken().getOrElse {
            return@withContext authRequired()
        }
        var result = execute(method, path, body, token)

        // There is only one retry. A second 401 falls through to toHttpError as AUTH_REQUIRED.
        // Transport failures carry status 0, so they are never retried.
        if (result.status == 401) {
            // один повтор с принудительно обновлённым токеном
            val fresh = getAccessToken(force = true).getOrElse {
                return@withContext authRequired()
            }
            result = execute(method, path, body, fresh)
        }
        // Only the part before '?' is logged, which keeps query values such as imei or the search
        // text out of this line.
        log.d(TAG, "$method ${path.substringBefore('?')} -> ${result.status}")
        result.toResponse(map)
    }

    private fun <T> HttpResult.toResponse(map: (JsonElement) -> T): RemoteResponse<T> {
        // A transport failure wins over everything else. Its stored type is RemoteResponse<Any?>,
        // and the unchecked cast relies on erasure, since a failure carries no value.
        failure?.let {
            @Suppress("UNCHECKED_CAST")
            return it as RemoteResponse<T>
        }
        return if (status in 200..299) {
            // A blank body on a 2xx status yields success(Unit) and skips the mapper.
            if (body.isNullOrBlank()) {
                @Suppress("UNCHECKED_CAST")
                RemoteResponse.success(Unit as T)
            } else {
                try {
                    // Any exception from Gson or from the mapper, such as asJsonObject on an array
                    // or asInt on text, becomes UNKNOWN_ERROR. Only the exception class name is
                    // logged.
                    RemoteResponse.success(map(gson.fromJson(body, JsonElement::class.java)))
                } catch (e: Exception) {
                    log.w(TAG, "ответ не разобран: ${e.javaClass.simpleName}")
                    RemoteResponse.failure(
                        "Некорректный ответ сервера",
                        RemoteErrorCode.UNKNOWN_ERROR,
                    )
                }
            }
        } else {
            toHttpError()
        }
    }

    private fun <T> HttpResult.toHttpError(): RemoteResponse<T> {
        // The message comes from "message", then "error", then "HTTP <status>". For example,
        // status 500 with {"error":"x"} gives "x", while a null or unparseable body gives "HTTP
        // 500".
        val message = try {
            gson.fromJson(body, JsonObject::class.java)?.let {
                it.stringOrNull("message") ?: it.stringOrNull("error")
            }
        } catch (e: Exception) {
            null
        } ?: "HTTP $status"
        // 401 and 403 share AUTH_REQUIRED, and 404 uses a fixed text. Both drop the server
        // message, which only the HTTP_ERROR branch keeps.
        return when (status) {
            401, 403 -> RemoteResponse.failure(
                "Требуется вход",
                RemoteErrorCode.AUTH_REQUIRED,
                status,
            )
            404 -> RemoteResponse.failure("Не найдено", RemoteErrorCode.NOT_FOUND, status)
            else -> RemoteResponse.failure(message, RemoteErrorCode.HTTP_ERROR, status)
        }
    }

    /** Сырой вызов транспорта. Любое исключение ловится здесь и не выходит за пределы класса. */
    private fun execute(method: String, path: String, body: JsonElement?, token: String): HttpResult {
        return try {
            // The URL is baseUrl concatenated with a path that already starts with '/' and carries
            // any encoded query.
            val connection = (URL(baseUrl + path).openConnection() as HttpURLConnection).apply {
                requestMethod = method
                connectTimeout = TIMEOUT_MS
                readTimeout = TIMEOUT_MS
                setRequestProperty("Authorization", "Bearer $token")
                setRequestProperty("Accept", "application/json")
                // The body is written as UTF-8 JSON before responseCode is read, because reading
                // the code sends the request.
                if (body != null) {
                    setRequestProperty("Content-Type", "application/json")
                    doOutput = true
                    outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }
                } else if (method == "POST") {
                    doOutput = true
                    outputStream.use { }
                }
            }
            try {
                val status = connection.responseCode
                // Non-2xx responses are read from errorStream, which can be null. In that case
                // text stays null and toHttpError falls back to "HTTP <status>".
                val stream = if (status in 200..299) connection.inputStream else connection.errorStream
                val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }
                HttpResult(status, text)
            } finally {
                connection.disconnect()
            }
        } catch (e: SocketTimeoutException) {
            HttpResult(0, failure = RemoteResponse.failure("Превышено время ожидания", RemoteErrorCode.TIMEOUT))
        } catch (e: Exception) {
            log.w(TAG, "$method $path не выполнен: ${e.javaClass.simpleName}")
            HttpResult(0, failure = RemoteResponse.failure("Нет связи с сервером", RemoteErrorCode.NETWORK_ERROR))
        }
    }

    private fun <T> authRequired(): RemoteResponse<T> =
        RemoteResponse.failure("Требуется вход", RemoteErrorCode.AUTH_REQUIRED, 401)

    /**
     * failure is set only by execute's catch blocks, with status 0. toResponse checks it first, so
     * status and body are ignored in that case.
     */
    private data class HttpResult(
        val status: Int = 0,
        val body: String? = null,
        val failure: RemoteResponse<Any?>? = null,
    )

    // ---- разбор JSON → модели ---------------------------------------------------------

    private fun JsonObject.toDevice(): RemoteDevice {
        // Only the first entry of parentGroups is used. If it is missing or not an array, groupId
        // and groupPath are null, and a numeric groupId is turned into a String.
        val parentGroup = this["parentGroups"]?.takeIf { it.isJsonArray }?.asJsonArray
            ?.firstOrNull()?.asJsonObject
        return RemoteDevice(
            imei = stringOrNull("imei").orEmpty(),
            name = stringOrNull("name"),
            marketingName = stringOrNull("marketingName"),
            softVersion = stringOrNull("softVersion"),
            statusCode = intOrNull("onStatusCode") ?: 0,
            statusName = stringOrNull("onStatusName").orEmpty(),
            lastSeen = stringOrNull("onTimestamp"),
            groupId = parentGroup?.intOrNull("groupId")?.toString(),
            groupPath = parentGroup?.stringOrNull("groupPath"),
            commandQueueSize = intOrNull("commandQueueSize"),
            firmwareInProgress = stringOrNull("fwVersionInProgress"),
            firmwareProgress = intOrNull("progress"),
            updateStatusName = stringOrNull("updateStatusName"),
            bootGeneration = intOrNull("bootGeneration"),
            hardGeneration = intOrNull("hardGeneration"),
            hwVersion = intOrNull("hwVersion"),
            specsCode = longOrNull("specsCode"),
            specsCodeExt = longOrNull("specsCodeExt"),
            userSpecsCode = longOrNull("userSpecsCode"),
        )
    }

    private fun JsonObject.toGroup(): RemoteGroup {
        // A missing id becomes "0". A parentId of 0 or a missing one becomes null, which marks a
        // top-level group.
        val parentId = intOrNull("parentId") ?: 0
        val id = intOrNull("id") ?: 0
        return RemoteGroup(
            id = id.toString(),
            parentId = parentId.takeIf { it != 0 }?.toString(),
            name = stringOrNull("name").orEmpty(),
            path = stringOrNull("groupPath").orEmpty(),
            devicesCount = intOrNull("countDevicesInGroup") ?: 0,
            hasPermission = this["hasPermission"]?.takeUnless { it.isJsonNull }?.asBoolean ?: true,
        )
    }

    private fun JsonObject.toCommand(): RemoteCommand {
        // A missing or null cmdStatus leaves status null. Otherwise the code is handed to
        // RemoteCommandStatus.fromCode.
        val status = intOrNull("cmdStatus")?.let { RemoteCommandStatus.fromCode(it) }
        return RemoteCommand(
            cmdId = this["cmdId"]?.takeUnless { it.isJsonNull }?.asLong ?: 0L,
            imei = stringOrNull("imei").orEmpty(),
            text = stringOrNull("cmdText").orEmpty(),
            status = status,
            createdAt = stringOrNull("timeStamp"),
            attemptsSend = intOrNull("attemptsSend") ?: 0,
            userName = stringOrNull("userName"),
            response = stringOrNull("cmdResponse"),
        )
    }

    // ---- утилиты ----------------------------------------------------------------------

    private fun encode(value: String): String = URLEncoder.encode(value, Charsets.UTF_8.name())

    /** Элементы массива [field]; корень-массив возвращается целиком. */
    private fun JsonElement.list(field: String): List<JsonElement> = when {
        // When the root is already an array, the field name is ignored and every element is
        // returned.
        isJsonArray -> asJsonArray.toList()
        // If the field is missing, null or not an array, the result is an empty list rather than
        // an error.
        isJsonObject -> asJsonObject[field]?.takeIf { it.isJsonArray }?.asJsonArray.orEmpty()
        else -> emptyList()
    }

    /**
     * A null array yields an empty list.
     */
    private fun JsonArray?.orEmpty(): List<JsonElement> = this?.toList().orEmpty()

    /**
     * Blank strings are treated like missing ones and give null. Numbers are returned as their
     * text, while objects or arrays throw and end up as UNKNOWN_ERROR.
     */
    private fun JsonObject.stringOrNull(key: String): String? =
        this[key]?.takeUnless { it.isJsonNull }?.asString?.takeIf { it.isNotBlank() }

    /**
     * A non-numeric value throws here, and toResponse reports that as UNKNOWN_ERROR.
     */
    private fun JsonObject.intOrNull(key: String): Int? =
        this[key]?.takeUnless { it.isJsonNull }?.asInt

    private fun JsonObject.longOrNull(key: String): Long? =
        this[key]?.takeUnless { it.isJsonNull }?.asLong

    private companion object {
        /**
         * Used for both connect and read timeouts, so one execute can wait about 60 s, and a
         * request with its retry up to twice that.
         */
        const val TIMEOUT_MS = 30_000
        /**
         * Page size for both history calls, which never ask for further pages.
         */
        const val PAGE_SIZE = 100
        const val CREATOR_USER = "user"
        const val TAG = "RemoteApi"
    }
}

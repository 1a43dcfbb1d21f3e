/*
 * Builds one list of firmware catalog entries from three HTTP GETs to the catalog service, run one
 * after another on the IO dispatcher. The consumer-list request supplies the main firmware and is
 * required: any transport or parsing failure there makes the whole fetch return a failed Result.
 * The bootloader and recovery requests share one parser and fall back to empty lists on error, so
 * a partial catalog can still succeed. Each response is read as a JSON object whose "firmware"
 * array holds the items, and null-tolerant field readers turn each item into an entry, with
 * defaults for missing values.
 */
package com.velmevo.configurator.data.adapter.firmware

import android.util.Base64
import com.velmevo.configurator.domain.model.firmware.FirmwareCatalogEntry
import com.velmevo.configurator.domain.model.firmware.FirmwareCompatibility
import com.velmevo.configurator.domain.model.firmware.FirmwareStability
import com.velmevo.configurator.domain.model.firmware.FirmwareTarget
import com.velmevo.configurator.domain.port.firmware.FirmwareCatalog
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Каталог прошивок из удалённого API.
 *
 * Три запроса:
 *   - consumer-list → прошивки;
 *   - /fw/?fwTypeCode=4 → загрузчики;
 *   - /fw/?fwTypeCode=2 → recovery.
 */
class RemoteFirmwareCatalog(
    private val gson: Gson,
    private val log: LoggerRepository,
    /** Базовый URL каталога. */
    private val catalogUrl: String
) : FirmwareCatalog {

    /**
     * The result keeps a fixed order: firmware entries first, then bootloaders, then recovery.
     * Only the consumer list can make the Result fail, since fetchByType catches its own
     * exceptions.
     */
    override suspend fun fetch(
        bootGeneration: Int,
        hardGeneration: Int,
        lang: String
    ): Result<List<FirmwareCatalogEntry>> = withContext(Dispatchers.IO) {
        runCatching {
            val firmware = fetchConsumerList(bootGeneration, hardGeneration, lang)
            val bootloader = fetchByType(FW_TYPE_BOOTLOADER, bootGeneration)
            val recovery = fetchByType(FW_TYPE_RECOVERY, bootGeneration)
            log.i(TAG, "каталог: прошивок ${firmware.size}, загрузчиков ${bootloader.size}, recovery ${recovery.size}")
            firmware + bootloader + recovery
        }
    }

    // ——— консумерский список: прошивки ———

    private fun fetchConsumerList(
        bootGeneration: Int,
        hardGeneration: Int,
        lang: String
    ): List<FirmwareCatalogEntry> {
        // The generation numbers and lang are inserted into the query string as they are, with no
        // encoding.
        val url = "$catalogUrl/consumer-list" +
            "?bootGeneration=$bootGeneration&hardGeneration=$hardGeneration&lang=$lang"
        // A status_code of 3 gives STABLE. A missing code looks up -1 and an unknown code such as
        // 7 finds nothing, so both fall back to ALPHA. A missing data_size gives 0 and a missing
        // commit_number gives an empty checksum.
        return payloads(get(url)).map { item ->
            FirmwareCatalogEntry(
                version = version(item),
                target = FirmwareTarget.FIRMWARE,
                stability = CONSUMER_STATUS[int(item, "status_code") ?: -1] ?: FirmwareStability.ALPHA,
                size = long(item, "data_size") ?: 0L,
                checksum = string(item, "commit_number") ?: "",
                fwName = string(item, "fw_name"),
                changelog = changelog(item),
                firmwareTimestamp = long(item, "min_firmware_timestamp"),
                sp = compatibility(item)
            )
        }
    }

    // ——— загрузчики / recovery ———

    /** Ошибки запроса превращаются в пустой список. */
    private fun fetchByType(fwTypeCode: Int, bootGeneration: Int): List<FirmwareCatalogEntry> {
        // A type code absent from FW_TYPE_TO_TARGET returns an empty list without making any
        // request.
        val target = FW_TYPE_TO_TARGET[fwTypeCode] ?: return emptyList()
        return try {
            val url = "$catalogUrl/" +
                "?fwTypeCode=$fwTypeCode&bootGeneration=$bootGeneration"
            // Stability here uses fw_status_code and the narrower FW_STATUS table. A code of 0 or
            // 4, which the consumer table maps to TEST or DEPRECATED, therefore becomes ALPHA.
            // Changelog, firmware timestamp and compatibility are not set for these entries.
            payloads(get(url)).map { item ->
                FirmwareCatalogEntry(
                    version = version(item),
                    target = target,
                    stability = FW_STATUS[int(item, "fw_status_code") ?: -1] ?: FirmwareStability.ALPHA,
                    size = long(item, "data_size") ?: 0L,
                    checksum = string(item, "commit_number") ?: "",
                    fwName = string(item, "fw_name")
                )
            }
        } catch (e: Exception) {
            // Transport errors, bad HTTP statuses and parse errors all end here. The message is
            // logged and the caller gets no entries for this target.
            log.w(TAG, "список ${target.value} не получен: ${e.message}")
            emptyList()
        }
    }

    // ——— транспорт и разбор ———

    private fun get(url: String): String {
        // Connecting and reading each time out after TIMEOUT_MS, which is 10 seconds. The finally
        // block disconnects the connection even when the status check throws.
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        connection.connectTimeout = TIMEOUT_MS
        connection.readTimeout = TIMEOUT_MS
        return try {
            val code = connection.responseCode
            // Any status outside 2xx, such as 404, throws IllegalStateException before the body is
            // read. That exception either fails fetch or empties fetchByType's list.
            check(code in 200..299) { "HTTP ${connection.responseCode} для $url" }
            // The body is decoded as UTF-8, which is the default charset of bufferedReader.
            connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    /** Из ответа — список объектов поля firmware. */
    private fun payloads(json: String): List<JsonObject> {
        // An empty body parses to null, and a root without a "firmware" array has no items. Both
        // cases give an empty list rather than an error.
        val root = gson.fromJson(json, JsonObject::class.java) ?: return emptyList()
        val list = root.getAsJsonArray("firmware") ?: return emptyList()
        // Array elements that are not objects are silently dropped.
        return list.filterIsInstance<JsonObject>()
    }

    /**
     * Missing parts default to 0, so major 2 with no minor gives "2.0".
     */
    private fun version(item: JsonObject): String {
        val major = int(item, "soft_version_major") ?: 0
        val minor = int(item, "soft_version_minor") ?: 0
        return "$major.$minor"
    }

    /**
     * Описание изменений лежит в файле архива: расширение txt, содержимое в base64.
     */
    private fun changelog(item: JsonObject): String? {
        // Only the first file with ext "txt" and a non-null dataImage is used. All other files are
        // ignored.
        val files = item.getAsJsonArray("files") ?: return null
        val txtFile = files.filterIsInstance<JsonObject>()
            .firstOrNull { string(it, "ext") == "txt" && string(it, "dataImage") != null }
            ?: return null
        return try {
            // Invalid base64 throws. The error is logged and the changelog becomes null, without
            // failing the entry.
            Base64.decode(string(txtFile, "dataImage"), Base64.DEFAULT)
                .toString(Charsets.UTF_8)
        } catch (e: Exception) {
            log.w(TAG, "не раскодировано описание изменений: ${e.message}")
            null
        }
    }

    private fun compatibility(item: JsonObject): FirmwareCompatibility? {
        // Without an "sp" object there is no compatibility. With one, each missing list stays null
        // inside a non-null FirmwareCompatibility.
        val sp = item.getAsJsonObject("sp") ?: return null
        val sp1 = sp.getAsJsonArray("sp1")?.map { it.asString }
        val sp2 = sp.getAsJsonArray("sp2")?.map { it.asString }
        return FirmwareCompatibility(sp1 = sp1, sp2 = sp2)
    }

    /**
     * A JSON null counts as absent here, because asString on JsonNull would throw. The int and
     * long readers below follow the same rule.
     */
    private fun string(obj: JsonObject, key: String): String? =
        obj.get(key)?.takeUnless { it.isJsonNull }?.asString

    private fun int(obj: JsonObject, key: String): Int? =
        obj.get(key)?.takeUnless { it.isJsonNull }?.asInt

    private fun long(obj: JsonObject, key: String): Long? =
        obj.get(key)?.takeUnless { it.isJsonNull }?.asLong

    private companion object {
        const val TAG = "RemoteFirmwareCatalog"
        const val TIMEOUT_MS = 10_000

        // fwTypeCode: 2 — recovery, 4 — загрузчик.
        const val FW_TYPE_RECOVERY = 2
        const val FW_TYPE_BOOTLOADER = 4

        /**
         * This map drives fetchByType: only codes 2 and 4 resolve to a target.
         */
        val FW_TYPE_TO_TARGET = mapOf(
            FW_TYPE_BOOTLOADER to FirmwareTarget.BOOTLOADER,
            FW_TYPE_RECOVERY to FirmwareTarget.RECOVERY
        )

        val CONSUMER_STATUS = mapOf(
            0 to FirmwareStability.TEST,
            1 to FirmwareStability.ALPHA,
            2 to FirmwareStability.BETA,
            3 to FirmwareStability.STABLE,
            4 to FirmwareStability.DEPRECATED
        )

        val FW_STATUS = mapOf(
            1 to FirmwareStability.ALPHA,
            2 to FirmwareStability.BETA,
            3 to FirmwareStability.STABLE
        )
    }
}

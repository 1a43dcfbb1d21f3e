/*
 * Serves the commandCatalog contract's getCatalog operation by combining entries derived from the
 * loaded settings page with command groups read from a bundled JSON asset. catalog() takes one app
 * state snapshot, converts its XML entries to wire maps, keeps the JSON groups whose rules fit the
 * current device, and appends their commands after filtering them against the XML entries with
 * jsonEntriesMissingFrom, keyed by testCommandOf. The JSON groups are loaded lazily once per
 * handler, and any read or parse failure leaves the catalog with XML entries only.
 */
package com.velmevo.configurator.data.adapter.contract

import android.content.Context
import com.velmevo.configurator.domain.model.catalog.XmlCatalogEntry
import com.velmevo.configurator.domain.model.catalog.jsonEntriesMissingFrom
import com.velmevo.configurator.domain.model.catalog.xmlCatalogEntries
import com.velmevo.configurator.domain.models.DeviceInfo
import com.velmevo.configurator.domain.port.contract.ChannelHandler
import com.velmevo.configurator.domain.port.contract.CommandCatalogSource
import com.velmevo.configurator.domain.port.contract.ContractOperationHandler
import com.velmevo.configurator.domain.repository.AppStateRepository
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.utils.VersionComparator
import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * Реализация `commandCatalog` контракта ([CommandCatalogSource]).
 *
 * Строит список каталогных команд из загруженных XML-параметров. JSON-каталог
 * дополняет XML новыми командами, если XML не предоставил такую test-команду.
 */
class CommandCatalogChannelHandler(
    private val context: Context,
    private val gson: Gson,
    private val appState: AppStateRepository,
    private val log: LoggerRepository,
) : ChannelHandler, CommandCatalogSource {

    override val namespace: String = "commandCatalog"

    /**
     * The only operation ignores both handler arguments and returns the catalog as-is.
     */
    override val operations: Map<String, ContractOperationHandler> = mapOf(
        "getCatalog" to ContractOperationHandler { _, _ -> catalog() },
    )

    /** Группы каталога. Загружаются лениво при первом обращении. */
    private val groups: List<CatalogGroup> by lazy { loadGroups() }

    override fun catalog(): Map<String, Any?> {
        // State is read once, so deviceInfo and config come from the same snapshot even if the
        // state flow changes mid-call.
        val state = appState.state.value
        val deviceInfo = state.deviceInfo
        // When config or settingsPage is null, an empty list is passed and the catalog can still
        // hold JSON entries.
        val xmlEntries = xmlCatalogEntries(
            state.config?.settingsPage?.map { it.element } ?: emptyList(),
        )
        // Groups without rules match even when deviceInfo is null. Groups with rules need a known
        // device.
        val matched = groups.filter { it.appliesTo(deviceInfo) }
        val jsonEntries = jsonEntriesMissingFrom(
            xmlEntries = xmlEntries,
            jsonEntries = matched.flatMap { it.commands },
            testCommandOf = ::testCommandOf,
        )
        // XML entries always come first, followed by the JSON maps exactly as parsed. fromCache is
        // a constant true here.
        return mapOf(
            "entries" to xmlEntries.map { it.toWire() } + jsonEntries,
            "source" to source(deviceInfo),
            "fromCache" to true,
        )
    }

    /**
     * Optional fields are left out of the map instead of being written as null. Params always
     * appear, possibly as an empty list.
     */
    private fun XmlCatalogEntry.toWire(): Map<String, Any?> = buildMap {
        put("testCommand", testCommand)
        put("name", name)
        if (hint != null) put("hint", hint)
        if (setupTemplate != null) put("setupTemplate", setupTemplate)
        put(
            "params",
            params.map { param ->
                buildMap {
                    put("name", param.name)
                    put("type", param.type)
                    if (param.default != null) put("default", param.default)
                }
            },
        )
    }

    /**
     * This yields null for anything that is not a map, or whose testCommand is missing or not a
     * string.
     */
    private fun testCommandOf(entry: Any?): String? =
        (entry as? Map<*, *>)?.get("testCommand") as? String

    /** Происхождение каталога. Версии — из записи устройства; `null`, если устройство не опознано. */
    private fun source(deviceInfo: DeviceInfo?): Map<String, Any>? {
        // Missing individual fields fall back to 0 or an empty string, so only an unknown device
        // makes source null.
        if (deviceInfo == null) return null
        return mapOf(
            "bootGeneration" to (deviceInfo.bootGenSo ?: 0),
            "hardGeneration" to (deviceInfo.hardGenSo ?: 0),
            "firmwareVersion" to (deviceInfo.softVersion ?: ""),
        )
    }

    /**
     * Читает `command-catalog/catalog.json` из assets и раскладывает по группам. При ошибке
     * логирует причину и возвращает пустой список (сборка без синхронизации плагинов).
     */
    private fun loadGroups(): List<CatalogGroup> {
        // Reading and parsing fail separately, but both return an empty list. Because the lazy
        // delegate stores that result, a failed load is not retried for this instance.
        val text = try {
            context.assets.open(CATALOG_ASSET).bufferedReader().use { it.readText() }
        } catch (exception: Exception) {
            log.e(
                TAG,
                "не прочитан $CATALOG_ASSET — запустите ./scripts/sync-plugins.sh",
                exception,
            )
            return emptyList()
        }
        return try {
            val root = gson.fromJson(text, JsonObject::class.java)
            // A missing groups array, a non-object group, or a null root throws and is caught
            // below. One malformed group therefore discards every group.
            root.getAsJsonArray("groups").map { element ->
                val group = element.asJsonObject
                // Gson turns the commands into untyped maps and lists, so JSON numbers arrive as
                // Double.
                CatalogGroup(
                    name = group.get("name")?.asString ?: "",
                    rules = parseRules(group),
                    commands = gson.fromJson(group.getAsJsonArray("commands"), List::class.java) as List<Any?>,
                )
            }.also { log.i(TAG, "каталог команд: групп ${it.size}") }
        } catch (exception: Exception) {
            log.e(TAG, "не разобран $CATALOG_ASSET", exception)
            emptyList()
        }
    }

    /** `appliesTo` → правила; `null`, если поле отсутствует или задано примитивом (без ограничений). */
    private fun parseRules(group: JsonObject): List<AppliesRule>? {
        val element = group.get("appliesTo")
        // A primitive such as true means no restriction. An object that is not an array throws in
        // asJsonArray, and that is caught in loadGroups.
        if (element == null || element.isJsonPrimitive) return null
        return element.asJsonArray.map { ruleJson ->
            val rule = ruleJson.asJsonObject
            // Explicit JSON nulls are treated like absent fields, which leaves that bound
            // unchecked.
            AppliesRule(
                bootGeneration = rule.get("bootGeneration")?.takeUnless { it.isJsonNull }?.asInt,
                firmwareMin = rule.get("firmwareMin")?.takeUnless { it.isJsonNull }?.asString,
                firmwareMax = rule.get("firmwareMax")?.takeUnless { it.isJsonNull }?.asString,
            )
        }
    }

    /** Одна группа каталога: правила применимости и команды, отданные 1к1. */
    private data class CatalogGroup(
        val name: String,
        /** `null` — без ограничений. */
        val rules: List<AppliesRule>?,
        val commands: List<Any?>,
    ) {
        /** true, если группа подходит устройству [deviceInfo]. */
        fun appliesTo(deviceInfo: DeviceInfo?): Boolean {
            // An empty rules array differs from null: any() over no rules is false, so that group
            // never applies.
            val rules = rules ?: return true
            return deviceInfo != null && rules.any { it.matches(deviceInfo) }
        }
    }

    /**
     * Правило применимости: платформа + разброс прошивки. Запись подходит, если совпадают все
     * непустые поля: [bootGeneration] и версия прошивки в пределах [firmwareMin]/[firmwareMax]
     * (границы включительны, сравнение числовое: `2.14` = `2.14.0`, `2` = `2.0`).
     */
    private data class AppliesRule(
        val bootGeneration: Int?,
        val firmwareMin: String?,
        val firmwareMax: String?,
    ) {
        /** true, если устройство подходит под это правило. */
        fun matches(deviceInfo: DeviceInfo): Boolean {
            // A rule with bootGeneration set rejects devices whose bootGenSo is null.
            if (bootGeneration != null && bootGeneration != deviceInfo.bootGenSo) return false
            // versionOf never returns null, so only a null softVersion rejects here. This also
            // happens for rules with no firmware bounds. For example, "fw2.14-rc" becomes "2.14".
            val version = deviceInfo.softVersion?.versionOf() ?: return false
            // Bounds are inclusive: a comparison result of 0 passes both checks.
            if (firmwareMin != null && VersionComparator.compareVersions(version, firmwareMin.versionOf()) < 0) return false
            if (firmwareMax != null && VersionComparator.compareVersions(version, firmwareMax.versionOf()) > 0) return false
            return true
        }

        /** Версия из первого вхождения `\d+(\.\d+)*`; без цифр — `0`. */
        private fun String.versionOf(): String = Regex("""\d+(\.\d+)*""").find(this)?.value ?: "0"
    }

    private companion object {
        const val TAG = "CommandCatalogHandler"
        /**
         * The path is relative to the assets root and is opened through context.assets.
         */
        const val CATALOG_ASSET = "command-catalog/catalog.json"
    }
}

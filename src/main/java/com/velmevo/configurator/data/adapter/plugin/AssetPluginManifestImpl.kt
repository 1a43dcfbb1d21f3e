/*
 * Lists every subdirectory of the plugins asset folder, reads its manifest.json, parses it through
 * the Gson wrapper into a PluginManifest and returns the manifests sorted by menu order. Errors
 * are contained per directory: a missing file or a manifest that fails to parse is logged and
 * skipped, so the remaining plugins still load.
 */
package com.velmevo.configurator.data.adapter.plugin

import android.content.Context
import android.util.Log
import com.velmevo.configurator.domain.model.plugin.DeviceFamily
import com.velmevo.configurator.domain.models.plugin.MenuConfig
import com.velmevo.configurator.domain.models.plugin.Permission
import com.velmevo.configurator.domain.models.plugin.PluginManifest
import com.velmevo.configurator.domain.models.plugin.PluginRequires
import com.velmevo.configurator.domain.repository.adapter.plugin.PluginManifestRepository
import com.velmevo.configurator.domain.repository.gson.GsonRepository
import com.google.gson.JsonObject

/**
 * Загрузка манифестов плагинов из assets APK.
 */
class AssetPluginManifestImpl(
    private val context: Context,
    private val gson: GsonRepository
) : PluginManifestRepository {

    companion object {
        private const val TAG = "AssetPluginManifest"
        private const val PLUGINS_DIR = "plugins"
        private const val MANIFEST_FILE = "manifest.json"
    }

    override fun loadManifestsFromAssets(): List<PluginManifest> {
        val manifests = mutableListOf<PluginManifest>()

        // If listing throws or returns null, the loop runs over an empty array and the result is
        // an empty list instead of an exception.
        val pluginDirs = try {
            context.assets.list(PLUGINS_DIR) ?: emptyArray()
        } catch (e: Exception) {
            Log.w(TAG, "Cannot list plugins: ${e.message}")
            emptyArray()
        }

        // The try sits inside the loop so that one unreadable directory cannot abort loading of
        // the others.
        for (dir in pluginDirs) {
            try {
                val manifestPath = "$PLUGINS_DIR/$dir/$MANIFEST_FILE"
                val json = context.assets.open(manifestPath)
                    .bufferedReader()
                    .use { it.readText() }
                val manifest = parseManifest(json)
                if (manifest != null) manifests.add(manifest)
            } catch (e: Exception) {
                Log.w(TAG, "Failed to load manifest for $dir: ${e.message}")
            }
        }

        // Plugins without a menu get Int.MAX_VALUE and sort last; sortedBy is stable, so equal
        // orders keep listing order. Example: orders 2, none, 1 give 1, 2, none.
        return manifests.sortedBy { it.menu?.order ?: Int.MAX_VALUE }
    }

    private fun parseManifest(json: String): PluginManifest? {
        return try {
            val obj = gson.fromJson<JsonObject>(json, JsonObject::class.java) ?: return null
            // A missing required key yields null, and asString on it throws; the catch below then
            // drops the whole manifest.
            val id = obj["id"].asString
            val name = obj["name"].asString
            val version = obj["version"].asString
            val entry = obj["entry"].asString
            val description = obj["description"]?.takeIf { !it.isJsonNull }?.asString
            // Entries for which Permission.fromString returns null are discarded rather than
            // failing the manifest.
            val permissions = obj.getAsJsonArray("permissions")
                ?.mapNotNull { Permission.fromString(it.asString) }
                ?: emptyList()
            // A menu object lacking icon or order throws, which drops the entire manifest.
            val menu = obj.getAsJsonObject("menu")?.let {
                MenuConfig(
                    icon = it["icon"].asString,
                    order = it["order"].asInt
                )
            }
            val slot = obj["slot"]?.takeIf { !it.isJsonNull }?.asString
            val requires = obj.getAsJsonObject("requires")?.let { r ->
                val familyElem = r["deviceFamily"]?.takeIf { !it.isJsonNull }
                // deviceFamily may be one string or an array; both become a list without
                // unrecognized names, and an empty list becomes null. Example: ["x"] with x
                // unrecognized gives null.
                val families: List<DeviceFamily>? = when {
                    familyElem == null -> null
                    familyElem.isJsonArray -> familyElem.asJsonArray
                        .mapNotNull { DeviceFamily.fromString(it.asString) }
                    else -> DeviceFamily.fromString(familyElem.asString)?.let { listOf(it) }
                }?.takeIf { it.isNotEmpty() }
                val scriptFlag = r["scriptFlag"]?.takeIf { !it.isJsonNull }?.asString
                PluginRequires(deviceFamily = families, scriptFlag = scriptFlag)
            }

            PluginManifest(
                id = id,
                name = name,
                version = version,
                entry = entry,
                description = description,
                permissions = permissions,
                menu = menu,
                slot = slot,
                requires = requires
            )
        } catch (e: Exception) {
            // Returning null makes the caller skip this plugin without adding it.
            Log.w(TAG, "Failed to parse manifest: ${e.message}")
            null
        }
    }
}

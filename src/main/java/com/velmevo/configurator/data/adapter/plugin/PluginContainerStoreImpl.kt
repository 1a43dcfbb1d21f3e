/*
 * Keeps plugin container entries in memory, keyed by plugin id, and publishes the ids of plugins
 * that report readiness. The manager writes entries and readiness signals. Readers get copies of
 * the map or entries looked up by id.
 */
package com.velmevo.configurator.data.adapter.plugin

import android.util.Log

import com.velmevo.configurator.data.localRepository.adapter.plugin.PluginContainerStoreRepository
import com.velmevo.configurator.data.models.plugin.PluginContainerEntry

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Синглтон-хранилище контейнеров плагинов.
 */
@Singleton
class PluginContainerStoreImpl @Inject constructor() : PluginContainerStoreRepository {

    /**
     * A later put for the same id replaces the earlier entry.
     */
    private val entries = mutableMapOf<String, PluginContainerEntry>()

    // Сколько готовых плагинов хранить для подписчиков, подписавшихся позже.
    private val _pluginReady = MutableSharedFlow<String>(
        replay = 16,
        extraBufferCapacity = 64
    )

    override val pluginReady: SharedFlow<String> = _pluginReady.asSharedFlow()

    override fun put(id: String, entry: PluginContainerEntry) {
        entries[id] = entry
    }

    override fun get(id: String): PluginContainerEntry? = entries[id]

    /**
     * Returns a copy, so callers iterate a snapshot that later puts or clears cannot change.
     */
    override fun getAll(): Map<String, PluginContainerEntry> = entries.toMap()

    override fun remove(id: String): PluginContainerEntry? = entries.remove(id)

    /**
     * Takes a snapshot of the values before clearing and returns the removed entries for teardown.
     * An empty store gives an empty list.
     */
    override fun clear(): List<PluginContainerEntry> = entries.values.toList().also { entries.clear() }

    override fun notifyReady(id: String) {
        // tryEmit never suspends. It fails only when a slow subscriber leaves all 80 slots (16
        // replay plus 64 extra) full. With no subscribers it always succeeds and simply drops the
        // oldest replayed id.
        if (!_pluginReady.tryEmit(id)) {
            Log.w(TAG, "готовность плагина $id не доставлена: буфер полон")
        }
    }

    private companion object {
        const val TAG = "PluginContainerStore"
    }
}

/*
 * Declares a store of PluginContainerEntry values keyed by string id, with reads and removals of
 * the whole store, plus a SharedFlow of ids tied to readiness.
 */
package com.velmevo.configurator.data.localRepository.adapter.plugin

import com.velmevo.configurator.data.models.plugin.PluginContainerEntry
import kotlinx.coroutines.flow.SharedFlow

interface PluginContainerStoreRepository {

    fun getAll(): Map<String, PluginContainerEntry>

    val pluginReady: SharedFlow<String>

    fun put(id: String, entry: PluginContainerEntry)

    fun get(id: String): PluginContainerEntry?

    fun remove(id: String): PluginContainerEntry?

    fun clear(): List<PluginContainerEntry>

    fun notifyReady(id: String)
}

/*
 * Gives the UI read-only access to the stored plugin WebViews and to the readiness flow, without
 * exposing entries or teardown.
 */
package com.velmevo.configurator.data.adapter.plugin

import android.webkit.WebView

import com.velmevo.configurator.data.localRepository.adapter.plugin.PluginContainerStoreRepository
import com.velmevo.configurator.data.localRepository.adapter.plugin.PluginViewRepository

import javax.inject.Inject

import kotlinx.coroutines.flow.SharedFlow

class PluginViewImpl @Inject constructor(
    private val store: PluginContainerStoreRepository
) : PluginViewRepository {

    /**
     * The getter delegates to the store on every access, so it always returns the store's single
     * flow.
     */
    override val pluginReady: SharedFlow<String> get() = store.pluginReady

    override fun getWebView(pluginId: String): WebView? = store.get(pluginId)?.webView

    /**
     * Builds its pairs from a snapshot of the store, so it returns an empty list when no
     * containers exist.
     */
    override fun getAllWebViews(): List<Pair<String, WebView>> =
        store.getAll().map { it.key to it.value.webView }
}

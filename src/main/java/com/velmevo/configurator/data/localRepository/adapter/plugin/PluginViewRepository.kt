/*
 * Gives plugin WebViews by plugin id, one at a time or all as id-WebView pairs, plus a SharedFlow
 * of string ids.
 */
package com.velmevo.configurator.data.localRepository.adapter.plugin

import android.webkit.WebView
import kotlinx.coroutines.flow.SharedFlow

interface PluginViewRepository {
    fun getWebView(pluginId: String): WebView?
    val pluginReady: SharedFlow<String>
    fun getAllWebViews(): List<Pair<String, WebView>>
}

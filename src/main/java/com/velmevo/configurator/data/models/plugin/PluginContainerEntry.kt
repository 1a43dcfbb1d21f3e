package com.velmevo.configurator.data.models.plugin

import android.webkit.WebView

import com.velmevo.configurator.data.adapter.bridge.JsCallbackDispatcher
import com.velmevo.configurator.data.adapter.bridge.JsEventEmitter
import com.velmevo.configurator.domain.models.plugin.PluginManifest

import kotlinx.coroutines.CoroutineScope

/**
 * Живой контейнер плагина: WebView, его мосты событий и ответов, scope вызовов.
 */
data class PluginContainerEntry(
    val manifest: PluginManifest,
    val webView: WebView,
    val emitter: JsEventEmitter,
    val callbackDispatcher: JsCallbackDispatcher,
    val scope: CoroutineScope
)

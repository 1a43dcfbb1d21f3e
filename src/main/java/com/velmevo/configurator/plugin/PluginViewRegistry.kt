package com.velmevo.configurator.plugin

import android.webkit.WebView
import com.velmevo.configurator.data.localRepository.adapter.plugin.PluginViewRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.SharedFlow

/**
 * Оборачивает [PluginViewRepository] для сторон, которым нужно только чтение:
 * сигнал готовности плагина и webview плагина по его идентификатору.
 */
@Singleton
class PluginViewRegistry @Inject constructor(
    private val views: PluginViewRepository
) : PluginReadySource {

    /** Сигнал готовности плагина из репозитория (см. [PluginReadySource]). */
    override val pluginReady: SharedFlow<String> get() = views.pluginReady

    /**
     * Возвращает webview плагина из репозитория; для `null`-идентификатора — `null`.
     */
    fun view(pluginId: String?): WebView? =
        pluginId?.let { views.getWebView(it) }
}

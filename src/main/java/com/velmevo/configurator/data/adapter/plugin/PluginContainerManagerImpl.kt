/*
 * Builds one sandboxed WebView per plugin manifest, wires it to the plugin's JS bridge, event
 * emitter and callback dispatcher, loads the plugin's entry page from a virtual asset domain, and
 * keeps the resulting entry in the shared store. Nothing reaches a plugin until initContainers has
 * created its entry. activate and deactivate only push lifecycle events into an existing entry.
 * destroyAll empties the store and tears each entry down in a fixed order. The platform shim text
 * is read from assets once and then shared by every container's asset handler.
 */
package com.velmevo.configurator.data.adapter.plugin

import android.content.Context
import android.content.MutableContextWrapper
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.webkit.WebViewAssetLoader

import com.velmevo.configurator.data.adapter.bridge.JsCallbackDispatcher
import com.velmevo.configurator.data.adapter.bridge.JsEventEmitter
import com.velmevo.configurator.data.adapter.bridge.PlatformBridge
import com.velmevo.configurator.data.localRepository.adapter.plugin.PluginContainerStoreRepository
import com.velmevo.configurator.data.models.plugin.PluginContainerEntry
import com.velmevo.configurator.domain.model.contract.PluginCallContext
import com.velmevo.configurator.domain.models.plugin.PluginManifest
import com.velmevo.configurator.domain.models.plugin.PluginState
import com.velmevo.configurator.domain.port.shell.NotificationSender
import com.velmevo.configurator.domain.repository.adapter.bridge.CallbackRegistryRepository
import com.velmevo.configurator.domain.repository.adapter.bridge.EventBridgeDispatcherRepository
import com.velmevo.configurator.domain.repository.adapter.plugin.pluginContainer.PluginContainerManagerRepository
import com.velmevo.configurator.domain.repository.gson.GsonRepository
import com.velmevo.configurator.domain.usecase.adapter.plugin.RegisterPluginDispatcherUseCase
import com.velmevo.configurator.domain.usecase.adapter.plugin.UnregisterPluginDispatcherUseCase
import com.velmevo.configurator.domain.usecase.contract.BuildHandshake
import com.velmevo.configurator.domain.usecase.contract.DispatchContractCall

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

/**
 * Контейнеры плагинов: один WebView на плагин.
 *
 * Эмиттер событий каждого контейнера регистрируется как
 * [EventBridgeDispatcherRepository], а [JsCallbackDispatcher] передаётся мосту
 * как [CallbackRegistryRepository].
 */
class PluginContainerManagerImpl(
    private val context: Context,
    private val dispatch: DispatchContractCall,
    private val buildHandshake: BuildHandshake,
    private val registerDispatcher: RegisterPluginDispatcherUseCase,
    private val unregisterDispatcher: UnregisterPluginDispatcherUseCase,
    private val gson: GsonRepository,
    private val store: PluginContainerStoreRepository,
    private val notifications: NotificationSender
) : PluginContainerManagerRepository {

    /** Общий хелпер для activate/deactivate: достаёт контейнер, кидает событие lifecycle. */
    private fun emitLifecycle(pluginId: String, event: String) {
        // An unknown or already destroyed plugin id is silently ignored, and the lifecycle event
        // carries a null payload.
        store.get(pluginId)?.emitter?.emit(event, null)
    }

    /**
     * Every container created in one call receives the same scope, so cancelling it while one
     * entry is destroyed cancels it for the others as well.
     */
    override fun initContainers(
        manifests: List<PluginManifest>,
        scope: CoroutineScope
    ) {
        for (manifest in manifests) {
            // Ids already in the store are skipped, so calling this again never builds a second
            // WebView. If one id appears twice in the list, the first manifest wins because it is
            // stored before the duplicate is checked.
            if (store.get(manifest.id) != null) continue
            store.put(manifest.id, createEntry(manifest, scope))
        }
    }

    override fun activate(pluginId: String) = emitLifecycle(pluginId, "plugin:on-activate")

    override fun deactivate(pluginId: String) = emitLifecycle(pluginId, "plugin:on-deactivate")

    /**
     * Yields one state per stored entry, built from the manifest alone.
     */
    override fun getStates(): List<PluginState> =
        store.getAll().values.map { entry ->
            // Готовность здесь не отслеживается: UI подписывается на pluginReady отдельно.
            PluginState(entry.manifest)
        }

    override fun destroyAll() {
        // The store is emptied before teardown starts, so any get() made during destruction
        // already returns null. An empty store destroys nothing.
        store.clear().forEach { destroyEntry(it) }
    }

    // ---- создание / уничтожение контейнера ----

    private fun createEntry(
        manifest: PluginManifest,
        scope: CoroutineScope
    ): PluginContainerEntry {
        // The WebView is created first because the emitter, the callback dispatcher and the bridge
        // all bind to it.
        val webView = createWebView(manifest)

        // JsEventEmitter — JS-мост событий. JsCallbackDispatcher — JS-мост ответов на
        // вызовы из JS. EventEmitter регистрируется через registerDispatcher.
        val emitter = JsEventEmitter(webView, gson)
        val callbackDispatcher = JsCallbackDispatcher(webView, manifest.id)

        // Permissions are turned into a set, so duplicate entries in the manifest collapse into
        // one. When the page reports readiness, the emitter is marked ready before the store
        // publishes the id on pluginReady.
        val bridge = PlatformBridge(
            pluginId = manifest.id,
            manifestJson = readManifestJson(manifest),
            callContext = PluginCallContext(
                pluginId = manifest.id,
                permissions = manifest.permissions.toSet()
            ),
            dispatch = dispatch,
            buildHandshake = buildHandshake,
            gson = gson,
            callbackRegistry = callbackDispatcher,
            notifications = notifications,
            scope = scope,
            // Плагин сообщил о готовности — помечаем эмиттер и уведомляем store.
            pluginReady = { id ->
                emitter.markReady()
                store.notifyReady(id)
            }
        )
        // The bridge object is attached before loadUrl because a JavaScript interface only becomes
        // visible to pages loaded after it is added.
        webView.addJavascriptInterface(bridge, "AndroidBridge")

        // The emitter is registered before the page loads, and destroyEntry unregisters the same
        // manifest and emitter pair.
        registerDispatcher(manifest, emitter)

        // Точка входа плагина грузится через asset loader
        val url = "https://${PluginContainerManagerImpl.ASSET_DOMAIN}/${PluginContainerManagerImpl.PLUGINS_PATH}/${manifest.id}/${manifest.entry}"
        Log.i(
            PluginContainerManagerImpl.TAG,
            "загружаю плагин ${manifest.id}: $url"
        )
        webView.loadUrl(url)

        return PluginContainerEntry(
            manifest = manifest,
            webView = webView,
            emitter = emitter,
            callbackDispatcher = callbackDispatcher,
            scope = scope
        )
    }

    /**
     * Each asset loader covers only its own plugin's path prefix. A request under another plugin's
     * prefix finds no handler and is not served from assets.
     */
    private fun createWebView(manifest: PluginManifest): WebView {
        // Asset loader с PluginAssetPathHandler; platform-shim.js передаётся ему через shimJs().
        val assetLoader = WebViewAssetLoader.Builder()
            .setDomain(PluginContainerManagerImpl.ASSET_DOMAIN)
            .addPathHandler(
                "/${PluginContainerManagerImpl.PLUGINS_PATH}/${manifest.id}/",
                PluginAssetPathHandler(
                    context = context,
                    pluginId = manifest.id,
                    entryFile = manifest.entry,
                    platformShimJs = { shimJs() }
                )
            )
            .build()

        // MutableContextWrapper lets the base context be swapped later without recreating the
        // WebView.
        return WebView(MutableContextWrapper(context)).apply {
            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                useWideViewPort = true
                loadWithOverviewMode = false
                // Плагин живёт без доступа к файлам и content-провайдерам.
                allowFileAccess = false
                allowContentAccess = false
                // The page is served over https, so plain-http subresources are refused.
                mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                cacheMode = WebSettings.LOAD_DEFAULT
            }

            webViewClient = object : WebViewClient() {
                // Every request goes through the asset loader; when no handler matches it returns
                // null and the WebView handles the request itself.
                override fun shouldInterceptRequest(
                    view: WebView,
                    request: WebResourceRequest
                ): WebResourceResponse? = assetLoader.shouldInterceptRequest(request.url)

                // Переходы за пределы виртуального домена блокируются.
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
                ): Boolean {
                    // A URL without a host, such as some non-http schemes, gives null, so it is
                    // blocked as well. Returning true cancels the navigation, and returning false
                    // lets the WebView load it.
                    val host = request.url.host
                    val block = host != PluginContainerManagerImpl.ASSET_DOMAIN
                    if (block) {
                        Log.w(
                            PluginContainerManagerImpl.TAG,
                            "${manifest.id}: заблокирован переход на ${request.url}"
                        )
                    }
                    return block
                }
            }

            webChromeClient = object : WebChromeClient() {
                // Console output goes to logcat under a per-plugin tag. Returning true marks the
                // message as handled.
                override fun onConsoleMessage(msg: ConsoleMessage): Boolean {
                    Log.d(
                        "WebView[${manifest.id}]",
                        "${msg.messageLevel()}: ${msg.message()} [${msg.sourceId()}:${msg.lineNumber()}]"
                    )
                    return true
                }
            }
        }
    }

    /** Читает platform-shim.js из assets и кеширует успешно прочитанный текст. */
    @Volatile
    private var cachedShim: String? = null

    /**
     * The shim is read lazily through the lambda given to the path handler. If reading fails, the
     * empty fallback is not cached, so the next call tries the asset again.
     */
    internal fun shimJs(): String {
        cachedShim?.let { return it }
        return try {
            context.assets.open(PluginContainerManagerImpl.SHIM_ASSET).bufferedReader().use { r ->
                r.readText().also { cachedShim = it }
            }
        } catch (e: Exception) {
            Log.e(
                PluginContainerManagerImpl.TAG,
                "не прочитан ${PluginContainerManagerImpl.SHIM_ASSET} — запустите ./scripts/sync-plugins.sh",
                e
            )
            ""
        }
    }

    /** Читает manifest.json плагина из assets; при ошибке сериализует сам манифест. */
    private fun readManifestJson(manifest: PluginManifest): String {
        // The raw asset text is preferred. Only if it cannot be read is the already parsed
        // manifest serialized with Gson instead.
        try {
            val rawPath = "${PluginContainerManagerImpl.PLUGINS_PATH}/${manifest.id}/manifest.json"
            return context.assets.open(rawPath).bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            Log.e(
                PluginContainerManagerImpl.TAG,
                "не прочитан manifest.json плагина ${manifest.id}",
                e
            )
            return gson.toJson(manifest)
        }
    }

    /**
     * Teardown runs in this order: unregister the emitter, dispose of it, release the pending
     * callbacks, unload and destroy the WebView, and finally cancel the scope.
     */
    private fun destroyEntry(entry: PluginContainerEntry) {
        // 1. Снимаем регистрацию диспатчера
        unregisterDispatcher(entry.manifest, entry.emitter)
        // 2. Эмиттер событий.
        entry.emitter.dispose()
        // 3. CallbackDispatcher — освобождает все зарегистрированные колбэки.
        entry.callbackDispatcher.disposeAll()
        // 4. WebView: останавливаем загрузку, выгружаем страницу и уничтожаем.
        val wv = entry.webView
        // The load is stopped and the page replaced with a blank one before destroy(), because the
        // WebView can no longer be used once it is destroyed.
        wv.stopLoading()
        wv.loadUrl("about:blank")
        wv.clearHistory()
        wv.removeAllViews()
        wv.destroy()
        // 5. Scope
        entry.scope.cancel()
    }

    companion object {
        private const val TAG = "PluginContainerManager"
        /**
         * This is the default domain used by WebViewAssetLoader, and the navigation filter accepts
         * only this host.
         */
        private const val ASSET_DOMAIN = "appassets.androidplatform.net"
        private const val PLUGINS_PATH = "plugins"
        private const val SHIM_ASSET = "platform-shim.js"
        private const val PLUGIN_BASE_URL = "https://$ASSET_DOMAIN/$PLUGINS_PATH"
    }
}

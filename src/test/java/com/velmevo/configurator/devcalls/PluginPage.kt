package com.velmevo.configurator.devcalls

import android.webkit.ValueCallback
import android.webkit.WebView
import com.velmevo.configurator.data.adapter.bridge.PlatformBridge
import com.velmevo.configurator.domain.models.ConnectionState
import com.velmevo.configurator.domain.model.connection.ConnectionRequest
import com.velmevo.configurator.presentation.MainActivity
import com.velmevo.configurator.testing.AppHarness
import com.velmevo.configurator.vms.ConnectionViewModel
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/**
 * WebView shadow that keeps every script the app asks a plugin page to evaluate (Robolectric's
 * WebView runs none), with the page's plugin id.
 */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    @Implementation
    override fun addJavascriptInterface(obj: Any, name: String) {
        super.addJavascriptInterface(obj, name)
        if (obj is PlatformBridge) bridges += obj
    }

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        super.evaluateJavascript(script, callback)
        val id = (getJavascriptInterface("AndroidBridge") as? PlatformBridge)?.getPluginId()
        scripts += id to script
    }

    companion object {
        val scripts = CopyOnWriteArrayList<Pair<String?, String>>()
        val bridges = CopyOnWriteArrayList<PlatformBridge>()
    }
}

/** A plugin page as the shim drives it: calls through its AndroidBridge, reads what the app sends back. */
class PluginPage(val activity: MainActivity, val pluginId: String) {
    val bridge: PlatformBridge = run {
        var found: PlatformBridge? = null
        AppHarness.waitUntil {
            found = RecordingWebView.bridges.lastOrNull { it.getPluginId() == pluginId }
            found != null
        }
        found!!
    }
    private var seq = 0

    /** `platform.invoke(channel, ...args)`: the `{ok, value|error}` envelope the page gets. */
    fun invoke(channel: String, vararg args: Any?, timeoutMs: Long = 15_000): JSONObject {
        val callbackId = "$pluginId:${++seq}"
        bridge.invoke(callbackId, channel, JSONArray(args.toList().map { it ?: JSONObject.NULL }).toString())
        var result: JSONObject? = null
        AppHarness.waitUntil(timeoutMs) {
            result = RecordingWebView.scripts.firstNotNullOfOrNull { (id, s) ->
                if (id == pluginId) resolved(s, callbackId) else null
            }
            result != null
        }
        return result!!
    }

    /** The value of a successful call; fails with the error envelope otherwise. */
    fun value(channel: String, vararg args: Any?, timeoutMs: Long = 15_000): Any? {
        val r = invoke(channel, *args, timeoutMs = timeoutMs)
        check(r.optBoolean("ok")) { "$channel failed: $r" }
        return r.opt("value")
    }

    /** Arguments of every `__bridge_emit(channel, …)` this page got. */
    fun events(channel: String): List<JSONArray> = RecordingWebView.scripts.mapNotNull { (id, s) ->
        if (id != pluginId || !s.startsWith(EMIT)) return@mapNotNull null
        val t = JSONTokener(s.removePrefix(EMIT))
        val ch = t.nextValue() as String
        t.nextClean()
        if (ch == channel) JSONArray(t.nextValue() as String) else null
    }

    fun waitEvent(channel: String, timeoutMs: Long = 15_000, test: (JSONArray) -> Boolean = { true }): JSONArray {
        var hit: JSONArray? = null
        AppHarness.waitUntil(timeoutMs) { hit = events(channel).firstOrNull(test); hit != null }
        return hit!!
    }

    private fun resolved(script: String, callbackId: String): JSONObject? {
        if (!script.startsWith(RESOLVE)) return null
        val t = JSONTokener(script.removePrefix(RESOLVE))
        if (t.nextValue() != callbackId) return null
        t.nextClean()
        return JSONObject(t.nextValue() as String)
    }

    companion object {
        private const val RESOLVE = "window.__bridge_resolve("
        private const val EMIT = "window.__bridge_emit("

        private var connected: ConnectionViewModel? = null

        /** Closes the bridge link of [launchConnected]: the bridge serves one client at a time. */
        fun disconnect() {
            val vm = connected ?: return
            connected = null
            vm.disconnect()
            AppHarness.waitUntil { vm.state.value.connectionState == ConnectionState.DISCONNECTED }
        }

        /** Starts the app; every plugin page reports ready once loaded, as the shim does. */
        fun launch(): MainActivity {
            RecordingWebView.scripts.clear()
            RecordingWebView.bridges.clear()
            val activity = AppHarness.launch()
            AppHarness.waitUntil { RecordingWebView.bridges.isNotEmpty() }
            RecordingWebView.bridges.forEach { it.onPluginReady(it.getPluginId()) }
            AppHarness.settle()
            return activity
        }

        /** Starts the app and connects the TCP bridge device through ConnectionViewModel. */
        fun launchConnected(): MainActivity {
            val activity = launch()
            val vm = AppHarness.viewModel<ConnectionViewModel>(activity)
            connected = vm
            vm.connect(ConnectionRequest.Tcp())
            AppHarness.waitUntil(20_000) {
                vm.state.value.connectionState == ConnectionState.CONNECTED && vm.state.value.deviceInfo != null
            }
            return activity
        }
    }
}

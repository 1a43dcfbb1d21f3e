package com.velmevo.configurator.plugin

import android.os.Looper
import android.webkit.WebView
import com.velmevo.configurator.data.adapter.bridge.PlatformBridge
import com.velmevo.configurator.presentation.MainActivity
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

/**
 * A plugin page as its script (platform-shim.js) would drive it: calls on the page's AndroidBridge
 * object, and the host's answers read from what the WebView was asked to evaluate.
 */
internal class PluginPage(val activity: MainActivity, val id: String) {
    val webView: WebView = checkNotNull(activity.pluginViewRegistry.view(id)) { "no WebView for $id" }
    val bridge = shadowOf(webView).getJavascriptInterface("AndroidBridge") as PlatformBridge

    /** Every script the WebView evaluates while the app runs, until [until] holds or [ms] pass. */
    fun scripts(ms: Long = 5_000, until: (List<String>) -> Boolean = { false }): List<String> {
        val looper = shadowOf(Looper.getMainLooper())
        val web = shadowOf(webView)
        val seen = mutableListOf<String>()
        var last: String? = web.lastEvaluatedJavascript
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            // One task at a time, so that each evaluated script is seen before the next one.
            if (!looper.isIdle) looper.runOneTask() else { Thread.sleep(2); ShadowSystemClock.advanceBy(Duration.ofMillis(2)) }
            val s = web.lastEvaluatedJavascript
            if (s != null && s !== last) {
                seen += s
                last = s
                if (until(seen)) break
            }
        }
        return seen
    }

    /** `AndroidBridge.invoke(…)`, then the envelope the host resolves the call with. */
    fun call(channel: String, args: String = "[]"): JSONObject = answer(start(channel, args))

    /** `AndroidBridge.invoke(…)` without waiting; gives the callback id. */
    fun start(channel: String, args: String = "[]"): String = "cb${seq++}".also { bridge.invoke(it, channel, args) }

    /** The envelope the host resolves [callbackId] with. */
    fun answer(callbackId: String): JSONObject {
        val prefix = "window.__bridge_resolve(\"$callbackId\""
        val resolve = shadowOf(webView).lastEvaluatedJavascript?.takeIf { it.startsWith(prefix) }
            ?: scripts(15_000) { s -> s.any { it.startsWith(prefix) } }.lastOrNull { it.startsWith(prefix) }
            ?: error("no answer to $callbackId")
        return JSONObject(argsOf(resolve).getString(1))
    }

    companion object {
        private var seq = 0

        /** The JS-literal arguments of `window.__bridge_x(a, b)`. */
        fun argsOf(script: String) = JSONArray("[" + script.substringAfter('(').substringBeforeLast(')') + "]")

        /** The (channel, args) of each `__bridge_emit` among [scripts]. */
        fun events(scripts: List<String>): List<Pair<String, JSONArray>> =
            scripts.filter { it.startsWith("window.__bridge_emit(") }
                .map { argsOf(it).let { a -> a.getString(0) to JSONArray(a.getString(1)) } }
    }
}

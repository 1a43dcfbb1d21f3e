/*
 * Checks that every plugin folder under the assets gets its own WebView, and that the WebView's
 * client serves the entry page with the platform shim inside its head, serves other asset files
 * unchanged and keeps other hosts out. It then checks how the navigation view model orders menu
 * entries and when it activates a plugin. Each test launches MainActivity through AppHarness and
 * drives pages through PluginPage. Results are read from the Robolectric shadow WebView: its last
 * loaded URL, the responses its client gives to hand-built requests, and the scripts it is asked
 * to evaluate.
 */
package com.velmevo.configurator.plugin

import android.net.Uri
import android.webkit.WebResourceRequest
import com.velmevo.configurator.domain.model.plugin.PluginNavigationUiState
import com.velmevo.configurator.domain.models.plugin.PluginManifest
import com.velmevo.configurator.presentation.MainActivity
import com.velmevo.configurator.testing.AppHarness
import com.velmevo.configurator.testing.AppTestRunner
import com.velmevo.configurator.testing.Semantics
import com.velmevo.configurator.R
import com.velmevo.configurator.vms.PluginNavigationViewModel
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Plugins from assets: one WebView each, the entry page served with the shim, the drawer, activation. */
@RunWith(AppTestRunner::class)
class PluginHostTest {

    /**
     * Polls the view model's state flow until it is Ready, then casts it; calling it again
     * re-reads the current state, which lets a wait loop follow later updates such as badges.
     */
    private fun ready(vm: PluginNavigationViewModel): PluginNavigationUiState.Ready {
        AppHarness.waitUntil { vm.state.value is PluginNavigationUiState.Ready }
        return vm.state.value as PluginNavigationUiState.Ready
    }

    @Test
    fun assetPluginsGetAWebViewWithTheShimAndTheDrawerFollowsPluginsJson() {
        val activity: MainActivity = AppHarness.launch()
        // The !! fails the test if the folder is missing, and the set below pins exactly six
        // plugin folders.
        val ids = activity.assets.list("plugins")!!.toSet()
        assertEquals(setOf("algorithms", "commands", "device", "diagnostics", "firmware", "settings"), ids)

        // Only the shim's first line is searched for in each page, so the check still passes
        // however the host places the rest of the script.
        val shim = activity.assets.open("platform-shim.js").bufferedReader().use { it.readText() }
        for (id in ids) {
            val page = PluginPage(activity, id)
            val url = "https://appassets.androidplatform.net/plugins/$id/index.html"
            assertEquals(url, shadowOf(page.webView).lastLoadedUrl)
            assertEquals(id, page.bridge.getPluginId())
            assertEquals(id, JSONObject(page.bridge.getManifest()).getString("id"))
            // The request goes straight to the client, because the shadow WebView records the
            // loaded URL but fetches nothing.
            val response = shadowOf(page.webView).webViewClient.shouldInterceptRequest(page.webView, get(url))
            val html = response!!.data.bufferedReader().use { it.readText() }
            assertEquals("text/html", response.mimeType)
            assertTrue("$id entry page carries the shim", html.contains(shim.trim().lines().first()))
            // The resolve hook must come before the closing head tag (matched in any case), so
            // that it is defined before the body's scripts use it.
            assertTrue(html.indexOf("window.__bridge_resolve") < html.indexOf("</head>", ignoreCase = true))
        }
        // Other files are served as they are; a missing one gets an empty answer; other hosts are blocked.
        val device = PluginPage(activity, "device").webView
        val client = shadowOf(device).webViewClient
        // Files other than the entry page get a MIME type by extension; byte arrays are compared
        // as lists because arrays compare by identity.
        val manifest = client.shouldInterceptRequest(device, get("https://appassets.androidplatform.net/plugins/device/manifest.json"))!!
        assertEquals("application/json", manifest.mimeType)
        assertEquals(activity.assets.open("plugins/device/manifest.json").readBytes().toList(), manifest.data.readBytes().toList())
        // A missing asset still gets a response, hence the !!, but its body is null.
        assertEquals(null, client.shouldInterceptRequest(device, get("https://appassets.androidplatform.net/plugins/device/none.js"))!!.data)
        // A request for another host gets no response from the client, so the host does not serve
        // it.
        assertEquals(null, client.shouldInterceptRequest(device, get("https://example.com/plugins/device/index.html")))
        // Returning true cancels navigation to another host; a page on the asset host stays inside
        // the WebView.
        assertTrue(client.shouldOverrideUrlLoading(device, get("https://example.com/")))
        assertFalse(client.shouldOverrideUrlLoading(device, get("https://appassets.androidplatform.net/plugins/device/page2.html")))

        val vm = AppHarness.viewModel<PluginNavigationViewModel>(activity)
        val state = ready(vm)
        // Manifests come sorted by their menu order.
        assertEquals(listOf("device", "settings", "commands", "diagnostics", "algorithms", "firmware"),
            PluginCallTest.field<List<PluginManifest>>(vm, "manifests").map { it.id })
        val config = JSONObject(activity.assets.open("plugins.json").bufferedReader().use { it.readText() })
        // Reads the order of ids in plugins.json, which the drawer must follow rather than the
        // manifests' menu order.
        val order = (0 until config.getJSONArray("plugins").length()).map { config.getJSONArray("plugins").getJSONObject(it).getString("id") }
        assertEquals(order, state.entries.map { it.key })
        assertEquals("device", state.selectedKey)

        // A badge set by a plugin shows on its menu entry.
        val settings = PluginPage(activity, "settings")
        // The badge is sent as the number 7 and read back as the text "7"; it shows up
        // asynchronously, hence the wait.
        assertTrue(settings.call("ui:set-badge", "[{\"text\":7}]").getBoolean("ok"))
        AppHarness.waitUntil { ready(vm).badges["settings"]?.text == "7" }
    }

    @Test
    fun aSelectedPluginIsActivatedOnlyOnceItReportsReady() {
        val activity = AppHarness.launch()
        val vm = AppHarness.viewModel<PluginNavigationViewModel>(activity)
        val device = PluginPage(activity, "device")
        val settings = PluginPage(activity, "settings")
        // Device is the selected plugin at launch, but its page has not yet reported ready.
        assertEquals("device", ready(vm).activePluginId)
        // Until the page reports ready, events wait in its queue.
        assertEquals(emptyList<String>(), device.scripts(500))

        // Reporting ready releases the page's queued events and then the activation; the run stops
        // at the first on-activate emit.
        device.bridge.onPluginReady("device")
        val activated = PluginPage.events(device.scripts { PluginPage.events(it).any { e -> e.first == "plugin:on-activate" } })
        assertEquals("plugin:on-activate", activated.last().first)
        assertTrue("queued events come first", activated.first().first.startsWith("device:"))

        // Choosing a plugin in the drawer that has not reported ready leaves it inactive until it does.
        AppHarness.openDrawer(activity)
        // Selection moves to settings at once, but settings gets no on-activate until it reports
        // ready itself.
        Semantics.click(activity, activity.getString(R.string.plugin_name_settings))
        assertEquals("settings", ready(vm).selectedKey)
        assertFalse(PluginPage.events(settings.scripts(500)).any { it.first == "plugin:on-activate" })
        settings.bridge.onPluginReady("settings")
        assertTrue(PluginPage.events(settings.scripts { PluginPage.events(it).any { e -> e.first == "plugin:on-activate" } })
            .any { it.first == "plugin:on-activate" })
        // Once settings is active, the last script sent to the device page is a single
        // on-deactivate emit.
        assertEquals("plugin:on-deactivate", PluginPage.events(listOf(shadowOf(device.webView).lastEvaluatedJavascript)).single().first)
    }

    /**
     * A minimal main-frame GET with no headers, enough for the client's intercept and override
     * checks.
     */
    private fun get(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }
}

package com.velmevo.configurator.devcalls

import com.velmevo.configurator.domain.models.ConnectionState
import com.velmevo.configurator.standin.StandInUsbDeviceConnection
import com.velmevo.configurator.standin.UsbStandIn
import com.velmevo.configurator.standin.shared.DeviceStandIn
import com.velmevo.configurator.testing.AppHarness
import com.velmevo.configurator.testing.AppTestRunner
import com.velmevo.configurator.vms.ConnectionViewModel
import java.util.Base64
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** script.* as the algorithms page calls them, over USB (the upload refuses the TCP bridge). */
@RunWith(AppTestRunner::class)
@Config(shadows = [RecordingWebView::class, StandInUsbDeviceConnection::class])
class ScriptCallsTest {

    @Test
    fun uploadInfoAndClear() {
        val activity = PluginPage.launch()
        val conn = AppHarness.viewModel<ConnectionViewModel>(activity)
        // 128-byte chunks are the most it writes at once: the app halves its 256-byte chunks.
        val device = DeviceStandIn(imei = "866104050000041").apply {
            scriptMaxChunk = 128
            // A script that exists before the upload; the key-set check below expects clearAll to
            // have removed it.
            scripts["old"] = byteArrayOf(1, 2, 3)
            // The echo of the list command comes first and is not the list.
            echoed += "SCRIPT"
        }
        UsbStandIn(activity.application, device).use { usb ->
            usb.attach()
            AppHarness.waitUntil(30_000) {
                conn.state.value.connectionState == ConnectionState.CONNECTED && conn.state.value.deviceInfo != null
            }
            val page = PluginPage(activity, "algorithms")
            val body = ByteArray(700) { (it * 7).toByte() }

            // The script call's own result is an envelope nested inside the page's value, holding
            // ok and the stored size.
            val result = page.value("script:upload", Base64.getEncoder().encodeToString(body), "track", JSONObject(mapOf("clearAll" to true)), timeoutMs = 40_000) as JSONObject
            assertTrue(result.toString(), result.getBoolean("ok"))
            assertEquals(700, result.getJSONObject("value").getInt("size"))
            synchronized(device) {
                assertEquals(setOf("track"), device.scripts.keys)
                assertArrayEquals(body, device.scripts["track"])
            }
            val progress = page.events("script:progress").map { it.getJSONObject(0) }
            assertEquals(700, progress.last().getInt("bytesTransferred"))
            assertEquals(100, progress.last().getInt("percent"))
            // A progress event at exactly 128 bytes shows the body went out in chunks of that
            // size.
            assertTrue(progress.any { it.getInt("bytesTransferred") == 128 })

            synchronized(device) { device.echoed.clear() }
            val info = page.value("script:get-info") as JSONObject
            assertEquals("track", info.getString("name"))
            assertEquals(700, info.getInt("size"))

            assertTrue((page.value("script:clear", "track") as JSONObject).getBoolean("ok"))
            synchronized(device) { assertFalse(device.scripts.containsKey("track")) }
            // After clearing, get-info still succeeds, but its value is JSON null.
            assertEquals(JSONObject.NULL, page.invoke("script:get-info").opt("value"))
        }
    }
}

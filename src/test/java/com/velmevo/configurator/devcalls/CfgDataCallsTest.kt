package com.velmevo.configurator.devcalls

import com.velmevo.configurator.standin.shared.DeviceStandIn
import com.velmevo.configurator.standin.shared.StandIns
import com.velmevo.configurator.testing.AppTestRunner
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** cfgdata.* as the device page calls them: section list, chunked download into TLV entries, progress. */
@RunWith(AppTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class CfgDataCallsTest {

    @After
    fun closeBridge() = PluginPage.disconnect()

    @Test
    fun infoAndDownload() {
        val device = StandIns.bridgeDevice
        // Section 2: 3000 bytes of TLV, more than one 2000-byte chunk.
        val big = (1..15).map { it to ByteArray(200) { b -> (b + it).toByte() } }
        // Entry k, for k in 1..15, holds 200 bytes counting up from k, so entry 15's byte 199 is
        // (199 + 15) and 0xFF.
        synchronized(device) { device.cfgSections[2] = DeviceStandIn.tlv(big) }
        try {
            val page = PluginPage(PluginPage.launchConnected(), "device")

            // This channel wraps its results once more: {ok, value}.
            val info = (page.value("cfgdata:get-info") as JSONObject).getJSONArray("value")
            // Seven sections are reported; section 0 counts one parameter per device setting.
            assertEquals(7, info.length())
            val main = info.getJSONObject(0)
            assertEquals(0, main.getInt("cfgType"))
            assertEquals(device.settings.size, main.getInt("paramsCount"))
            // Section 2's size is 15 entries of 3 header bytes plus 200 data bytes, 3045, plus 3
            // more bytes after them, 3048.
            assertEquals(3 * 15 + 3000 + 3, info.getJSONObject(2).getInt("cfgSize"))

            // Both requested sections come back in request order, each as a list of TLV entries
            // with tag, length and data bytes.
            val result = (page.value("cfgdata:download", JSONObject(mapOf("cfgTypes" to JSONArray(listOf(0, 2))))) as JSONObject).getJSONArray("value")
            assertEquals(2, result.length())
            val mainEntries = result.getJSONObject(0).getJSONArray("entries")
            assertEquals(device.settings.size, mainEntries.length())
            // The second main entry is tag 2, whose data bytes spell internet.
            val apn = mainEntries.getJSONObject(1)
            assertEquals(2, apn.getInt("tag"))
            val bytes = apn.getJSONArray("data")
            assertEquals("internet", String(ByteArray(bytes.length()) { bytes.getInt(it).toByte() }))
            val second = result.getJSONObject(1).getJSONArray("entries")
            assertEquals(15, second.length())
            assertEquals(200, second.getJSONObject(14).getInt("length"))
            assertEquals((199 + 15) and 0xFF, second.getJSONObject(14).getJSONArray("data").getInt(199))

            val progress = page.events("cfgdata:progress").map { it.getJSONObject(0) }
            // 3048 bytes need two 2000-byte chunks, so one progress event reports exactly 2000
            // bytes for section 2 mid-download; on failure the message prints all events.
            assertTrue(progress.toString(), progress.any { it.getInt("cfgType") == 2 && it.getString("phase") == "downloading" && it.getInt("bytesDownloaded") == 2000 })
            assertTrue(progress.any { it.getInt("cfgType") == 2 && it.getString("phase") == "complete" && it.getInt("percent") == 100 })

            // Cancelling after the download has finished still answers ok.
            assertTrue((page.value("cfgdata:cancel") as JSONObject).getBoolean("ok"))
        } finally {
            synchronized(device) { device.cfgSections.remove(2) }
        }
    }
}

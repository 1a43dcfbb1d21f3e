/*
 * Exercises the diagnostics page against the bridge device. It lists the channels that pass their
 * requirements, starts the debug regime on one, reads the device's frames as events, saves the
 * buffer to a document URI and stops. StandIns.bridgeDevice is read directly to see what the app
 * sent it, such as the diagnostic mask and the debug regime flag.
 */
package com.velmevo.configurator.devcalls

import com.velmevo.configurator.standin.shared.StandIns
import com.velmevo.configurator.testing.AppTestRunner
import android.net.Uri
import java.io.ByteArrayOutputStream
import org.robolectric.Shadows.shadowOf
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** diagnostic.* as the diagnostics page calls them: the debug regime, the device's own frames, the buffer. */
@RunWith(AppTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class DiagnosticCallsTest {

    @After
    fun closeBridge() = PluginPage.disconnect()

    @Test
    fun startCollectSaveStop() {
        val activity = PluginPage.launchConnected()
        val page = PluginPage(activity, "diagnostics")

        val channels = page.value("diagnostic:get-channels") as JSONArray
        // hw/00/1297/11.4.xml: GNSS (bit 0) passes its reqs, CAN does not.
        assertEquals(1, channels.length())
        // The channel id is taken from the reply, not hard-coded, and is passed back to start and
        // set-mask.
        val gnss = channels.getJSONObject(0).getString("id")

        page.value("diagnostic:start", JSONArray(listOf(gnss)))
        // Only GNSS was requested, so only bit 0 is set, giving a mask of 1.
        assertEquals(1L, StandIns.bridgeDevice.diagMask)
        assertTrue(StandIns.bridgeDevice.debugRegime)
        // The filter skips any recorded status event whose isActive is false.
        page.waitEvent("diagnostic:status-changed") { it.getJSONObject(0).getBoolean("isActive") }
        val event = page.waitEvent("diagnostic:event").getJSONObject(0)
        assertTrue(event.getString("raw"), event.getString("raw").contains("ch0"))

        // Adding an id that is not among the listed channels still leaves the mask at 1.
        page.value("diagnostic:set-mask", JSONArray(listOf(gnss, "0x999")))
        assertEquals(1L, StandIns.bridgeDevice.diagMask)

        val buffer = page.value("diagnostic:get-buffer") as JSONArray
        assertTrue(buffer.length() > 0)
        // The document the user picked, as its provider serves it.
        val doc = "content://com.example.documents/diag.txt"
        val saved = ByteArrayOutputStream()
        // The shadow resolver hands this stream to whatever opens the URI, so the saved bytes land
        // in saved.
        shadowOf(activity.contentResolver).registerOutputStream(Uri.parse(doc), saved)
        assertEquals(true, page.value("diagnostic:save", doc, "txt"))
        // The saved text must contain the raw frame that was seen earlier as an event.
        assertTrue(saved.toString(Charsets.UTF_8.name()).contains(event.getString("raw")))

        page.value("diagnostic:stop")
        assertTrue(!StandIns.bridgeDevice.debugRegime)
        page.waitEvent("diagnostic:status-changed") { !it.getJSONObject(0).getBoolean("isActive") }
        assertEquals(false, page.value("diagnostic:is-active"))
    }
}

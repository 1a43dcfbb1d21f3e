/*
 * Checks the device channels of the device plugin page over the bridge connection: the connect and
 * info-updated events, a raw command with its reply and raw frame, the connection description, and
 * the disconnect event.
 */
package com.velmevo.configurator.devcalls

import com.velmevo.configurator.standin.shared.StandIns
import com.velmevo.configurator.testing.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AppTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class DeviceCallsTest {

    @After
    fun closeBridge() = PluginPage.disconnect()

    @Test
    fun sendCommandAndConnectionAndDeviceEvents() {
        val activity = PluginPage.launchConnected()
        val page = PluginPage(activity, "device")

        // waitEvent searches all recorded scripts, so it also finds an event that was emitted
        // before this call.
        val connected = page.waitEvent("device:on-connect")
        assertEquals(StandIns.bridgeDevice.imei, connected.getJSONObject(0).getString("imei"))
        page.waitEvent("device:info-updated")

        val reply = page.value("device:send-command", org.json.JSONObject(mapOf("payload" to "IMEI"))) as org.json.JSONObject
        assertTrue(reply.toString(), reply.getBoolean("ok"))
        assertEquals("IMEI=${StandIns.bridgeDevice.imei}", reply.getString("value"))
        // The reply's frame is also emitted raw on device:on-data:frame, as that event's first
        // argument.
        assertTrue(page.events("device:on-data:frame").any { it.optString(0).startsWith("IMEI=") })

        val conn = page.value("device:get-connection") as org.json.JSONObject
        // Lowercased so the check holds whatever letter case the transport name uses.
        assertEquals("serial", conn.getString("transportType").lowercase())
        assertEquals(StandIns.bridgeDevice.imei, conn.getString("imei"))

        // Clears PluginPage's stored connection, so the @After disconnect then returns at once.
        PluginPage.disconnect()
        page.waitEvent("device:on-disconnect")
    }
}

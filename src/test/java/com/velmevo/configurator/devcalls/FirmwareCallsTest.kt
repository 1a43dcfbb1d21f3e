package com.velmevo.configurator.devcalls

import com.velmevo.configurator.domain.model.connection.ConnectionRequest
import com.velmevo.configurator.domain.models.ConnectionState
import com.velmevo.configurator.standin.shared.StandInFirmware
import com.velmevo.configurator.standin.shared.StandIns
import com.velmevo.configurator.testing.AppHarness
import com.velmevo.configurator.testing.AppTestRunner
import com.velmevo.configurator.vms.ConnectionViewModel
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * firmware.* as the firmware page calls them: versions from the device, the catalog and cache from
 * the firmware server, and the flash through UPGRADE and the bridge's bootloader port.
 */
@RunWith(AppTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class FirmwareCallsTest {

    @After
    fun closeBridge() = PluginPage.disconnect()

    @Test
    fun versionsCatalogCacheAndUpload() {
        val device = StandIns.bridgeDevice
        // Saved under the same lock the test writes with, so the values can be put back in
        // finally.
        val saved = synchronized(device) { Triple(device.hardVersion, device.softVersion, device.firmwareTimestamp) }
        // Boot generation 2, hard generation 0xE03: the firmware server keys images on both.
        synchronized(device) { device.hardVersion = 0x2E03 }
        // A version 11.5 image with a 700-byte patterned body; what the device receives is later
        // compared with it byte for byte.
        val newer = StandInFirmware.image(0, 11, 5, 0, ByteArray(700) { (it * 3).toByte() }, timestamp = 1_710_000_000)
        // Registered under the same boot and hard generations set above, so the catalog for this
        // device includes it.
        StandIns.server.addFirmware(2, 0xE03, newer)
        try {
            val activity = PluginPage.launchConnected()
            val page = PluginPage(activity, "firmware")

            val versions = page.value("firmware:get-versions") as JSONObject
            // The reported firmware version is still the saved one, because nothing has been
            // flashed yet.
            assertEquals(saved.second, versions.getJSONObject("firmware").getString("version"))
            assertEquals(device.bootloaderVersion, versions.getJSONObject("bootloader").getString("version"))
            assertEquals(device.compatTimestamp, versions.getLong("minAllowedTimestamp"))

            val catalog = page.value("firmware:get-catalog", "en") as JSONArray
            // Only checks that 11.5 is among the entries; other catalog entries may also appear.
            assertTrue(catalog.toString(), (0 until catalog.length()).any { catalog.getJSONObject(it).getString("version") == "11.5" })

            assertEquals(true, page.value("firmware:prefetch", "11.5"))
            // The download's progress counts the zip response's bytes, so it never passes 100 %.
            val fetched = page.events("firmware:progress").map { it.getJSONObject(0) }.filter { it.getString("phase") == "downloading" }
            assertTrue(fetched.toString(), fetched.isNotEmpty() && fetched.all { it.getInt("percent") in 0..100 })
            // Exactly one version is cached: the one just prefetched.
            assertEquals(listOf("11.5"), (page.value("firmware:list-cached") as JSONArray).let { a -> List(a.length()) { a.getString(it) } })

            // Writes the same image to app storage so inspect-file can read its header through a
            // file URI.
            val file = File(activity.filesDir, "fw-11.5.bin").apply { writeBytes(newer) }
            val header = page.value("firmware:inspect-file", "file://${file.absolutePath}") as JSONObject
            assertEquals("11.5", header.getString("version"))

            // Flashing takes longer than the 15 s default, so this call gets a 90 s timeout.
            page.value("firmware:upload", "11.5", timeoutMs = 90_000)
            assertArrayEquals(newer, device.lastFirmware)
            val progress = page.events("firmware:progress").map { it.getJSONObject(0) }
            assertTrue(progress.toString(), progress.any { it.getString("phase") == "complete" && it.getInt("percent") == 100 })

            // The same device again, flashed from a user's file.
            val vm = AppHarness.viewModel<ConnectionViewModel>(activity)
            // Waits for the device mode to read NORMAL before connecting again.
            AppHarness.waitUntil(20_000) { device.mode.name == "NORMAL" }
            vm.connect(ConnectionRequest.Tcp())
            AppHarness.waitUntil(20_000) { vm.state.value.connectionState == ConnectionState.CONNECTED && vm.state.value.deviceInfo != null }
            // The device now reports the version that was just flashed.
            assertEquals("11.5", vm.state.value.deviceInfo?.softVersion)
            // An older 11.4 image with a different body, so lastFirmware shows which of the two
            // flashes arrived.
            val back = StandInFirmware.image(0, 11, 4, 0, ByteArray(300) { 7 })
            val userFile = File(activity.filesDir, "back.bin").apply { writeBytes(back) }
            page.value("firmware:upload-file", "file://${userFile.absolutePath}", timeoutMs = 90_000)
            assertArrayEquals(back, device.lastFirmware)
        } finally {
            synchronized(device) {
                device.hardVersion = saved.first
                device.softVersion = saved.second
                device.firmwareTimestamp = saved.third
            }
        }
    }
}

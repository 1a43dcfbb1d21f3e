package com.velmevo.configurator.devcalls

import com.velmevo.configurator.standin.shared.StandIns
import com.velmevo.configurator.testing.AppTestRunner
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** commandCatalog.getCatalog and command-catalog:changed: the XML settings commands plus catalog.json. */
@RunWith(AppTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class CommandCatalogCallsTest {

    @After
    fun closeBridge() = PluginPage.disconnect()

    @Test
    fun catalogFromXmlSettingsAndJson() {
        val page = PluginPage(PluginPage.launchConnected(), "commands")

        val catalog = page.value("command-catalog:get-catalog") as JSONObject
        val entries = catalog.getJSONArray("entries")
        val commands = List(entries.length()) { entries.getJSONObject(it).getString("testCommand") }
        // From the device's XML settings page (hw/00/1297/11.4.xml: ID, PERIOD, APN) ...
        assertTrue(commands.toString(), commands.containsAll(listOf("ID", "PERIOD", "APN")))
        // ... and from command-catalog/catalog.json.
        assertTrue(commands.toString(), commands.containsAll(listOf("HARDVERSION", "SOFTVERSION", "script", "CFGDATA")))
        // Commands found in both sources must appear only once.
        assertEquals(commands.size, commands.toSet().size)
        assertEquals(StandIns.bridgeDevice.softVersion, catalog.getJSONObject("source").getString("firmwareVersion"))

        // waitEvent waits for a changed event matching the predicate, here one whose entry count
        // equals the fetched catalog's.
        val changed = page.waitEvent("command-catalog:changed") { it.getJSONObject(0).getJSONArray("entries").length() == entries.length() }
        assertEquals(entries.length(), changed.getJSONObject(0).getJSONArray("entries").length())
    }
}

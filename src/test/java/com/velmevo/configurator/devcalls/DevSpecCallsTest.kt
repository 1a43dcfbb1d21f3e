/*
 * Drives the devspec channels of the settings plugin page against the connected TCP bridge device
 * through PluginPage, which launches the app, connects, and reads each call's `{ok, value|error}`
 * envelope out of the scripts the app evaluates. The first test checks the trait list,
 * single-trait checks, the device version and reads of the listed XML configs. The second walks
 * the requirement grammar through check-requirements. Each test opens its own connection, and the
 * @After hook closes it so the next test can connect.
 */
package com.velmevo.configurator.devcalls

import com.velmevo.configurator.standin.shared.StandIns
import com.velmevo.configurator.testing.AppTestRunner
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** devspec.* as the settings page calls them, for the bridge device (spec 1:3F:0:0 = gnss…rs485). */
@RunWith(AppTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class DevSpecCallsTest {

    /**
     * Runs after each test, passing or failing, so the next launchConnected finds the bridge free.
     */
    @After
    fun closeBridge() = PluginPage.disconnect()

    @Test
    fun traitsVersionAndXmlConfigs() {
        val page = PluginPage(PluginPage.launchConnected(), "settings")

        val traits = page.value("devspec:get-traits") as JSONArray
        // The list is compared with its order, so the traits must arrive in exactly this sequence.
        assertEquals(listOf("gnss", "outs", "ble", "wifi", "rs232", "rs485"), List(traits.length()) { traits.getString(it) })
        assertEquals(true, page.value("devspec:check-trait", "ble"))
        assertEquals(false, page.value("devspec:check-trait", "can"))

        val version = page.value("devspec:get-device-version") as JSONObject
        assertEquals(StandIns.bridgeDevice.baseVersion, version.getInt("hardVer"))
        assertEquals(StandIns.bridgeDevice.softVersion, version.getString("firmwareVersion"))

        val configs = page.value("devspec:list-xml-configs") as JSONArray
        assertTrue("listed configs: $configs", configs.length() > 0)
        val ref = configs.getJSONObject(0)
        val xml = page.value("devspec:read-xml-config", ref) as String
        assertTrue(xml.contains("<settings>"))
        // Copies ref through its JSON text so the reference itself is left untouched, and changes
        // only firmwareVersion to "0.0", which none of the listed configs carries.
        val missing = JSONObject(ref.toString()).put("firmwareVersion", "0.0")
        // Uses invoke rather than value, because value would throw on the failed envelope, and
        // here the failure is what is checked.
        assertFalse(page.invoke("devspec:read-xml-config", missing).getBoolean("ok"))
    }

    /** `reqs` grammar: space-separated groups are ORed, `+` ANDs inside a group, `!` means absent. */
    @Test
    fun requirementsGrammar() {
        val page = PluginPage(PluginPage.launchConnected(), "settings")
        fun check(reqs: String) = page.value("devspec:check-requirements", reqs)

        // An empty requirement string has no group that can fail, so it passes.
        assertEquals(true, check(""))
        assertEquals(true, check("gnss"))
        assertEquals(false, check("can"))
        assertEquals(true, check("gnss+rs485"))
        assertEquals(false, check("gnss+can"))
        assertEquals(true, check("gnss+!can"))
        assertEquals(false, check("gnss+!ble"))
        // The double space must not break the parse: "can" fails and "ble+!can" passes, so the
        // whole string passes.
        assertEquals(true, check("can  ble+!can"))
        // Both groups fail, because can is absent and gnss is present.
        assertEquals(false, check("can !gnss"))
    }
}

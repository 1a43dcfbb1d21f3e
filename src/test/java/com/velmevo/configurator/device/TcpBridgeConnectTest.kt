package com.velmevo.configurator.device

import com.velmevo.configurator.R
import com.velmevo.configurator.domain.model.connection.ConnectionRequest
import com.velmevo.configurator.domain.models.ConnectionState
import com.velmevo.configurator.domain.models.ConnectionType
import com.velmevo.configurator.domain.models.DeviceUiState
import com.velmevo.configurator.standin.shared.StandIns
import com.velmevo.configurator.testing.AppHarness
import com.velmevo.configurator.testing.AppTestRunner
import com.velmevo.configurator.testing.Semantics
import com.velmevo.configurator.vms.ConnectionViewModel
import com.velmevo.configurator.vms.DeviceViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast

/**
 * The TCP bridge entry of the Device Manager: connect, the handshake and device info over the
 * bridge, the spec from the native library, the XML config for this hardware filtered by its
 * traits, the status page polled, and the device shown in the top bar; back twice to disconnect and exit.
 */
@RunWith(AppTestRunner::class)
class TcpBridgeConnectTest {

    @Before
    fun setUp() {
        freshDataStore()
        AppHarness.framesFollowTheClock()
    }

    @Test
    fun connectsThroughTheBridgeEntryAndLoadsTheDevice() {
        val activity = AppHarness.launch()
        val conn = AppHarness.viewModel<ConnectionViewModel>(activity)
        val bridge = activity.getString(R.string.dm_tcp_bridge)
        AppHarness.waitUntil { Semantics.texts(activity).contains(bridge) }

        Semantics.click(activity, bridge)
        AppHarness.waitUntil(30_000) { conn.state.value.connectionState == ConnectionState.CONNECTED && conn.state.value.config != null }

        val state = conn.state.value
        assertEquals(ConnectionType.TCP, state.connectionType)
        val info = state.deviceInfo!!
        assertEquals("1297", info.hardVersion)
        assertEquals("11.4", info.softVersion)
        assertEquals("00", info.bootGeneration)
        assertEquals("1:3F:0:0", info.spec)
        assertEquals("000000000000001", info.userSpec)
        assertEquals(StandIns.bridgeDevice.imei, info.imei)

        // hw/00/1297/11.4.xml, filtered: the spec 0x3F has gnss..rs485 but no CAN.
        val config = state.config!!
        assertEquals(listOf("Main", "Mobile"), config.settingsPage.map { it.element.name })
        val status = config.statusPage.associate { it.element.id to it.isVisible }
        assertEquals(true, status["04"])
        assertEquals(false, status["10"])
        assertEquals(listOf(true, false), config.diagnosticPage.map { it.isVisible })

        // The status page is polled with GETVALUEBYTAG while someone watches it.
        val deviceVm = AppHarness.viewModel<DeviceViewModel>(activity)
        val watch: Job = MainScope().launch { deviceVm.uiState.collect {} }
        AppHarness.waitUntil(20_000) { deviceVm.uiState.value is DeviceUiState.Loaded }
        val values = (deviceVm.uiState.value as DeviceUiState.Loaded).statusValues
        assertEquals("12", values["41:0"])
        assertEquals(StandIns.bridgeDevice.temperature.toString(), values["43:0"])
        assertFalse(values.containsKey("10:0"))
        // A value changed on the device arrives with the next read, without reconnecting.
        val device = StandIns.bridgeDevice
        val savedTemperature = synchronized(device) { device.temperature.also { device.temperature = it + 11 } }
        try {
            AppHarness.waitUntil(20_000) {
                (deviceVm.uiState.value as DeviceUiState.Loaded).statusValues["43:0"] == "${savedTemperature + 11}"
            }
        } finally {
            synchronized(device) { device.temperature = savedTemperature }
            watch.cancel()
        }

        // The top bar shows the device.
        AppHarness.waitUntil(20_000) {
            Semantics.texts(activity).let { it.contains("1297") && it.contains("${info.imei} · TCP") }
        }
        // Back twice disconnects and closes the app: the first press only warns.
        activity.onBackPressedDispatcher.onBackPressed()
        AppHarness.settle(100)
        assertEquals(activity.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast())
        assertEquals(ConnectionState.CONNECTED, conn.state.value.connectionState)
        activity.onBackPressedDispatcher.onBackPressed()
        AppHarness.waitUntil { conn.state.value.connectionState == ConnectionState.DISCONNECTED }
        assertTrue(activity.isFinishing)
    }
}

package com.velmevo.configurator.device

import com.velmevo.configurator.domain.model.connection.ConnectionRequest
import com.velmevo.configurator.domain.models.ConnectionState
import com.velmevo.configurator.domain.models.ConnectionType
import com.velmevo.configurator.presentation.MainActivity
import com.velmevo.configurator.standin.BleStandIn
import com.velmevo.configurator.standin.shared.DeviceStandIn
import com.velmevo.configurator.testing.AppHarness
import com.velmevo.configurator.testing.AppTestRunner
import com.velmevo.configurator.testing.TestKeyStore
import com.velmevo.configurator.vms.BleScanViewModel
import com.velmevo.configurator.vms.ConnectionViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/**
 * A scan finds the device by its advertisement; connecting asks for the PIN it wants, and the
 * next connection uses the remembered PIN without asking.
 */
@RunWith(AppTestRunner::class)
class BleConnectTest {

    @Before
    fun setUp() {
        // Each test starts from a fresh data store, so the first connect has no remembered PIN and
        // must ask for one.
        freshDataStore()
        TestKeyStore.install()
    }

    @Test
    fun scansAndConnectsWithThePin() {
        // Created, not shown: the scan spinner would keep the main looper busy with frames.
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        val scan = AppHarness.viewModel<BleScanViewModel>(activity)
        val conn = AppHarness.viewModel<ConnectionViewModel>(activity)
        val device = DeviceStandIn(imei = "866104050000041", pin = "4321")
        BleStandIn(activity.application, device).use { ble ->
            scan.startScan(5)
            // Advertising starts after the scan, so the running scan has to pick it up.
            ble.startAdvertising(200)
            AppHarness.waitUntil { scan.uiState.value.devices.isNotEmpty() }
            // single() also fails if the device was listed more than once.
            val found = scan.uiState.value.devices.single()
            assertEquals(ble.address, found.deviceId)
            assertEquals("866104050000041", found.imei)
            assertEquals(device.batteryPercent, found.batteryLevel)
            assertTrue(found.isAvailable)

            val request = ConnectionRequest.Ble(found.deviceId, found.name)
            conn.connect(request)
            // The PIN dialog appearing is what shows the connect is waiting for input.
            AppHarness.waitUntil(30_000) { conn.showPinDialog.value }
            conn.onPinEntered("4321")
            // Requires both CONNECTED and a non-null config before the checks below run.
            AppHarness.waitUntil(30_000) { conn.state.value.connectionState == ConnectionState.CONNECTED && conn.state.value.config != null }
            assertEquals(ConnectionType.BLE, conn.state.value.connectionType)
            assertEquals("866104050000041", conn.state.value.deviceInfo?.imei)

            conn.disconnect()
            AppHarness.waitUntil { conn.state.value.connectionState == ConnectionState.DISCONNECTED }
            conn.connect(request)
            AppHarness.waitUntil(30_000) { conn.state.value.connectionState == ConnectionState.CONNECTED && conn.state.value.config != null }
            // No dialog appears on the second connect, because the PIN entered earlier is reused.
            assertFalse(conn.showPinDialog.value)
        }
    }
}

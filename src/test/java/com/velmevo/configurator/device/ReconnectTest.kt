package com.velmevo.configurator.device

import com.velmevo.configurator.accounts.Graph
import com.velmevo.configurator.domain.model.device.lastDeviceRequest
import com.velmevo.configurator.domain.model.connection.ConnectionRequest
import com.velmevo.configurator.domain.model.shell.DeviceStatusPhase
import com.velmevo.configurator.domain.models.ConnectionState
import com.velmevo.configurator.domain.models.ConnectionType
import com.velmevo.configurator.domain.repository.connection.ConnectionManagerRepository
import com.velmevo.configurator.presentation.MainActivity
import com.velmevo.configurator.standin.BleStandIn
import com.velmevo.configurator.standin.shared.DeviceStandIn
import com.velmevo.configurator.testing.AppHarness
import com.velmevo.configurator.testing.AppTestRunner
import com.velmevo.configurator.vms.BleScanViewModel
import com.velmevo.configurator.vms.ConnectionViewModel
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** The last device is remembered and reconnected; a dropped BLE link comes back on its own. */
@RunWith(AppTestRunner::class)
class ReconnectTest {
    @Before
    fun setUp() = freshDataStore()

    @Test
    fun reconnectsAfterLinkLossAndToTheLastDevice() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        val scan = AppHarness.viewModel<BleScanViewModel>(activity)
        val conn = AppHarness.viewModel<ConnectionViewModel>(activity)
        val watchers = MainScope()
        watchers.launch { conn.lastDevice.collect {} }
        val phases = mutableListOf<DeviceStatusPhase>()
        watchers.launch { conn.deviceStatus.collect { phases += it.phase } }
        BleStandIn(activity.application, DeviceStandIn(imei = "866104050000066")).use { ble ->
            conn.connect(ConnectionRequest.Ble(ble.address, ble.name))
            AppHarness.waitUntil(30_000) { conn.state.value.connectionState == ConnectionState.CONNECTED }
            AppHarness.waitUntil { conn.lastDevice.value != null }
            assertEquals(ble.address, conn.lastDevice.value?.deviceId)
            assertEquals(ConnectionType.BLE, conn.lastDevice.value?.type)

            // A command still waiting for its reply when the link drops fails, and its caller goes on.
            val replied = AtomicBoolean(false)
            var pending: Result<String>? = null
            val caller = watchers.launch {
                pending = Graph.get<ConnectionManagerRepository>().sendCommand("IMEI", 60_000) { replied.set(true); false }
            }
            AppHarness.waitUntil { replied.get() }

            // The device drops the link: the app says so and connects again by itself.
            phases.clear()
            ble.dropLink()
            AppHarness.waitUntil { DeviceStatusPhase.RECONNECTING in phases }
            AppHarness.waitUntil { caller.isCompleted }
            assertTrue(pending!!.isFailure)
            assertFalse(caller.isCancelled)
            AppHarness.waitUntil(60_000) {
                conn.deviceStatus.value.phase == DeviceStatusPhase.CONNECTED && conn.state.value.config != null
            }
            assertEquals(true, ble.isConnected)

            // After a disconnect, the last device (seen in a scan) is connected again.
            conn.disconnect()
            AppHarness.waitUntil { conn.state.value.connectionState == ConnectionState.DISCONNECTED }
            scan.startScan(5)
            ble.startAdvertising(200)
            AppHarness.waitUntil { scan.uiState.value.devices.any { it.isAvailable } }
            val request = lastDeviceRequest(conn.lastDevice.value!!, scan.uiState.value.devices.first { it.deviceId == ble.address })
            conn.connect(request!!)
            AppHarness.waitUntil(30_000) { conn.state.value.connectionState == ConnectionState.CONNECTED }
        }
        watchers.cancel()
    }
}

/**
 * Robolectric keeps the app's classes from one test to the next, so the process-wide DataStore
 * made for an earlier test's app (whose files are gone) would serve the next one: it starts afresh,
 * as in a new process.
 */
internal fun freshDataStore() {
    val delegate = Class.forName("com.velmevo.configurator.data.storage.dataStore.ContextDataStoreKt")
        .getDeclaredField("dataStore\$delegate").apply { isAccessible = true }.get(null)
    delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
}

package com.velmevo.configurator.device

import com.velmevo.configurator.domain.models.ConnectionState
import com.velmevo.configurator.domain.models.ConnectionType
import com.velmevo.configurator.domain.models.UsbState
import com.velmevo.configurator.standin.StandInUsbDeviceConnection
import com.velmevo.configurator.standin.UsbStandIn
import com.velmevo.configurator.standin.shared.DeviceStandIn
import com.velmevo.configurator.testing.AppHarness
import com.velmevo.configurator.testing.AppTestRunner
import com.velmevo.configurator.vms.ConnectionViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import com.velmevo.configurator.presentation.MainActivity
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

/** A USB serial device plugged in while the app runs is connected on its own and read. */
@RunWith(AppTestRunner::class)
@Config(shadows = [StandInUsbDeviceConnection::class])
class UsbConnectTest {

    @Test
    fun connectsTheDeviceWhenItIsAttached() {
        // Created, not shown: attaching opens the device plugin, whose splash spinner would keep
        // the main looper busy with frames under Robolectric.
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        val conn = AppHarness.viewModel<ConnectionViewModel>(activity)
        val device = DeviceStandIn(imei = "866104050000033").apply { softVersion = "11.7" }
        UsbStandIn(activity.application, device).use { usb ->
            usb.attach()
            AppHarness.waitUntil { conn.usbState.value == UsbState.Attached }
            AppHarness.waitUntil(30_000) {
                conn.state.value.connectionState == ConnectionState.CONNECTED && conn.state.value.config != null
            }

            val state = conn.state.value
            assertEquals(ConnectionType.USB, state.connectionType)
            assertEquals("866104050000033", state.deviceInfo?.imei)
            assertEquals("11.7", state.deviceInfo?.softVersion)
            // No 11.7.xml: the highest file not above the firmware, 11.4.xml, is taken.
            assertEquals(listOf("Main", "Mobile"), state.config!!.settingsPage.map { it.element.name })
        }
    }
}

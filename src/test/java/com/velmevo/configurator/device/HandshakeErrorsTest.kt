/*
 * Drives ConnectionViewModel against a DeviceStandIn served by TcpDeviceServer on localhost, and
 * checks how a failed handshake ends and how firmware versions pick a config file. The first test
 * connects three times to one server and changes the device between tries: a wrong PIN, a
 * cancelled PIN dialog, then no PIN with a base version that has no config directory. Each try
 * must raise a CONNECT_FAILED notice and clear both deviceInfo and config. The local failure()
 * helper marks every notice it uses, so each try waits for its own notice.
 */
package com.velmevo.configurator.device

import com.velmevo.configurator.domain.model.connection.ConnectionRequest
import com.velmevo.configurator.domain.model.shell.NotificationKind
import com.velmevo.configurator.domain.models.ConnectionState
import com.velmevo.configurator.presentation.MainActivity
import com.velmevo.configurator.standin.shared.DeviceStandIn
import com.velmevo.configurator.standin.shared.TcpDeviceServer
import com.velmevo.configurator.testing.AppHarness
import com.velmevo.configurator.testing.AppTestRunner
import com.velmevo.configurator.vms.ConnectionViewModel
import com.velmevo.configurator.vms.NotificationViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/**
 * A failed handshake or init is reported and leaves no device behind; a firmware newer than every
 * config file of its hardware gets the newest one.
 */
@RunWith(AppTestRunner::class)
class HandshakeErrorsTest {

    @Test
    fun wrongOrNoPinAndUnknownHardwareFailTheConnection() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        val conn = AppHarness.viewModel<ConnectionViewModel>(activity)
        val notices = AppHarness.viewModel<NotificationViewModel>(activity)
        val device = DeviceStandIn(imei = "866104050000058", pin = "1111")
        TcpDeviceServer(device).start().use { server ->
            val request = ConnectionRequest.Tcp("127.0.0.1", server.port)
            // Holds the (id, version) pairs of notices already used. A notice raised again under
            // the same id carries a new version, so it still counts as fresh.
            val seen = mutableSetOf<Pair<Long, Int>>()
            // The next connect-failure notice (a new one, or the same one raised again).
            fun failure(): String {
                fun fresh() = notices.items.value
                    .filter { it.kind == NotificationKind.CONNECT_FAILED }
                    .firstOrNull { (it.id to it.version) !in seen }
                // The wait is bounded at 30 s so that a slow handshake fails the test instead of
                // hanging it.
                AppHarness.waitUntil(30_000) { fresh() != null }
                val notice = fresh()!!
                seen += notice.id to notice.version
                // The notice can arrive before the state is cleared, so the test waits for
                // deviceInfo to go null before it checks config.
                AppHarness.waitUntil { conn.state.value.deviceInfo == null }
                assertNull(conn.state.value.config)
                return notice.message
            }

            conn.connect(request)
            // The device was built with pin "1111", so the app asks for a PIN, and "2222" must
            // then be refused.
            AppHarness.waitUntil(30_000) { conn.showPinDialog.value }
            conn.onPinEntered("2222")
            assertEquals("Incorrect PIN", failure())

            conn.connect(request)
            AppHarness.waitUntil(30_000) { conn.showPinDialog.value }
            conn.onPinCanceled()
            assertEquals("PIN required", failure())

            // No configuration for hardware below every hw/00 directory.
            synchronized(device) {
                // With pin set to null, no PIN dialog is awaited, so this try goes on to the
                // config lookup, which must fail.
                device.pin = null
                device.baseVersion = 1000
            }
            conn.connect(request)
            val message = failure()
            assertEquals(true, message.contains("No hardVersion directory"))
            // Even after the failure notice, the connection must not be left CONNECTED.
            assertEquals(false, conn.state.value.connectionState == ConnectionState.CONNECTED)
        }
    }

    @Test
    fun firmwareVersionsComparePartByPart() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        val conn = AppHarness.viewModel<ConnectionViewModel>(activity)
        // 11.10 is above 11.4, so hw/00/1297/11.4.xml serves it.
        TcpDeviceServer(DeviceStandIn().apply { softVersion = "11.10" }).start().use { server ->
            conn.connect(ConnectionRequest.Tcp("127.0.0.1", server.port))
            // Compared part by part, 11.10 has 10 against 4 and so is above 11.4, whereas a plain
            // string comparison would put "11.10" below "11.4". The test waits on config, not only
            // on the connection, because picking the file is the step being checked.
            AppHarness.waitUntil(30_000) { conn.state.value.config != null }
            assertEquals("11.10", conn.state.value.deviceInfo?.softVersion)
        }
    }
}

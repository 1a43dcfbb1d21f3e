package com.velmevo.configurator.accounts

import com.velmevo.configurator.domain.model.connection.ConnectionRequest
import com.velmevo.configurator.domain.model.shell.DeviceStatusPhase
import com.velmevo.configurator.domain.port.remote.RemoteApi
import com.velmevo.configurator.standin.shared.FleetDevice
import com.velmevo.configurator.standin.shared.StandIns
import com.velmevo.configurator.testing.AppHarness
import com.velmevo.configurator.testing.AppTestRunner
import com.velmevo.configurator.vms.ConnectionViewModel
import com.velmevo.configurator.vms.RemoteDeviceViewModel
import com.velmevo.configurator.vms.RemoteFleetUiState
import com.velmevo.configurator.vms.RemoteFleetViewModel
import com.velmevo.configurator.domain.port.remote.RemoteCommandChannel
import java.util.Collections
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class RemoteFleetTest {

    @Test
    fun browsesSearchesAndRenamesFleetDevices() {
        // The random tag keeps this run's group and device names unique, so the search below
        // matches only them.
        val tag = UUID.randomUUID().toString().take(6)
        val groupId = StandIns.server.addGroup("Group $tag")
        // Two IMEIs are built from a fixed prefix and a random seven-digit tail, so repeated runs
        // do not reuse one.
        val imeis = (1..2).map { "86610405${(1_000_000..9_999_999).random()}" }
        imeis.forEachIndexed { i, imei -> StandIns.server.addDevice(FleetDevice(imei, "Van $tag-$i", groupId)) }

        val activity = AppHarness.launch()
        AppHarness.signIn(activity)
        val fleet = AppHarness.viewModel<RemoteFleetViewModel>(activity)
        AppHarness.waitUntil { fleet.state.value is RemoteFleetUiState.Ready }
        val root = fleet.state.value as RemoteFleetUiState.Ready
        assertTrue(root.devices.any { it.imei == StandIns.FLEET_IMEI })
        // The new group is listed as a child of the root group the list opened on.
        assertTrue(root.groups.any { it.id == groupId.toString() && it.parentId == root.groupId })

        fleet.openGroup(groupId.toString())
        AppHarness.waitUntil { (fleet.state.value as? RemoteFleetUiState.Ready)?.groupId == groupId.toString() }
        // Inside the group, exactly the two added devices are listed.
        assertEquals(imeis.toSet(), (fleet.state.value as RemoteFleetUiState.Ready).devices.map { it.imei }.toSet())

        // The search text Van tag-1 matches only the second device, since the first is named Van
        // tag-0.
        fleet.search("Van $tag-1")
        AppHarness.waitUntil { (fleet.state.value as? RemoteFleetUiState.Ready)?.search == "Van $tag-1" }
        val found = (fleet.state.value as RemoteFleetUiState.Ready).devices.single()
        assertEquals(imeis[1], found.imei)

        val card = AppHarness.viewModel<RemoteDeviceViewModel>(activity)
        card.open(found)
        card.editName("Renamed $tag")
        card.rename()
        AppHarness.waitUntil { card.state.value.renamed }
        // The rename is checked on the server's own record, not only in the card's state.
        assertEquals("Renamed $tag", StandIns.server.fleetDevice(imeis[1])?.name)
    }

    @Test
    fun connectsTheRemoteDeviceByImeiThroughCommandsAndTheirStatusStream() {
        val activity = AppHarness.launch()
        AppHarness.signIn(activity)
        val conn = AppHarness.viewModel<ConnectionViewModel>(activity)
        conn.connect(ConnectionRequest.Remote(StandIns.FLEET_IMEI))
        // A remote connect can take long, so this wait runs up to 60 seconds. It ends only when
        // the status is CONNECTED and names the fleet IMEI.
        AppHarness.waitUntil(60_000) {
            conn.deviceStatus.value.let { it.phase == DeviceStatusPhase.CONNECTED && it.imei == StandIns.FLEET_IMEI }
        }
        // A connected status also carries a non-blank device name.
        assertTrue(!conn.deviceStatus.value.name.isNullOrBlank())
    }

    @Test
    fun revokedTokenIsRefreshedOnceAndTheCallRetried() {
        val activity = AppHarness.launch()
        AppHarness.signIn(activity)
        val api = Graph.get<RemoteApi>()
        StandIns.server.revokeAccessTokens()
        // This first request meets a revoked token; ok true together with the Fleet group means
        // the client refreshed its token and retried.
        val groups = runBlocking { api.getGroups() }
        assertTrue(groups.error, groups.ok)
        assertTrue(groups.value!!.any { it.name == "Fleet" })
    }

    @Test
    fun terminalCommandStatusGivesTheReplyOrAnErrorAndAnOfflineDeviceAQueuedFrame() {
        val activity = AppHarness.launch()
        AppHarness.signIn(activity)
        val channel = Graph.get<RemoteCommandChannel>()
        val frames = Collections.synchronizedList(mutableListOf<String>())
        // The collector starts before any bind, so frames sent during a run are not missed. The
        // list is synchronized because the IO coroutine adds to it while the test thread reads and
        // clears it.
        val collector = CoroutineScope(Dispatchers.IO).launch { channel.frameFlow.collect { frames += it } }
        // Clears earlier frames, binds and opens the channel, waits for the status stream, sends
        // one command, and returns the first frame that arrives within 20 seconds.
        fun run(imei: String, command: String): String {
            frames.clear()
            channel.bind(imei)
            runBlocking { channel.initialize() }
            Thread.sleep(500) // the status stream is open
            runBlocking { channel.send(command) }
            AppHarness.waitUntil(20_000) { frames.isNotEmpty() }
            return frames.first()
        }
        try {
            // Statuses 1 → 4 → 5 on the stream: the reply is read from the history after the final one.
            assertTrue(run(StandIns.FLEET_IMEI, "HARDVERSION").contains("HARDVERSION="))
            // A device that fails the command (status 6): an error frame.
            val failing = "86610406${(1_000_000..9_999_999).random()}"
            StandIns.server.addDevice(FleetDevice(failing, "Failing"))
            // The failing device yields an error frame: the command name followed by a fixed error
            // text, matched in full.
            assertEquals("SOFTVERSION ошибка выполнения", run(failing, "SOFTVERSION"))
            // An offline device: the command is queued on the server at once.
            val offline = "86610407${(1_000_000..9_999_999).random()}"
            StandIns.server.addDevice(FleetDevice(offline, "Parked", online = false))
            // For an offline device the first frame reports the command as QUEUED instead of a
            // reply.
            assertTrue(run(offline, "SPECS").contains("QUEUED"))
        } finally {
            // Runs even when an assertion fails, so the channel and collector do not outlive the
            // test.
            collector.cancel()
            runBlocking { channel.disconnect() }
        }
    }

    @Test
    fun statusStreamRefusedForItsTokenReconnectsWithAFreshOne() {
        val activity = AppHarness.launch()
        AppHarness.signIn(activity)
        val channel = Graph.get<RemoteCommandChannel>()
        val frames = Collections.synchronizedList(mutableListOf<String>())
        val collector = CoroutineScope(Dispatchers.IO).launch { channel.frameFlow.collect { frames += it } }
        // Tokens are revoked before the channel opens, so the status stream's first attempt is
        // refused.
        StandIns.server.revokeAccessTokens()
        try {
            channel.bind(StandIns.FLEET_IMEI)
            runBlocking { channel.initialize() }
            // 401 on the stream: a forced refresh after the first backoff (1 s), then the stream is open again.
            Thread.sleep(2_500)
            // Sent after the 2.5-second wait, which covers the one-second backoff and the refresh
            // with margin.
            runBlocking { channel.send("SOFTVERSION") }
            AppHarness.waitUntil(20_000) { frames.isNotEmpty() }
            assertTrue(frames.first(), frames.first().contains("SOFTVERSION"))
            // The frame names the command without the error text, so the command ran over the
            // reconnected stream.
            assertTrue(frames.first(), !frames.first().contains("ошибка"))
        } finally {
            collector.cancel()
            runBlocking { channel.disconnect() }
        }
    }
}

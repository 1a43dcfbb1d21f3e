package com.velmevo.configurator.start

import com.velmevo.configurator.R
import com.velmevo.configurator.data.adapter.bridge.PlatformBridge
import com.velmevo.configurator.domain.model.shell.ShellView
import com.velmevo.configurator.presentation.MainActivity
import com.velmevo.configurator.testing.AppHarness
import com.velmevo.configurator.testing.AppTestRunner
import com.velmevo.configurator.testing.Semantics
import com.velmevo.configurator.vms.NotificationViewModel
import com.velmevo.configurator.vms.PluginNavigationViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowChoreographer
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class NotificationsTest {

    /**
     * Frames follow the looper's clock: with Robolectric's default (unpaused) choreographer every
     * frame runs at once, so the plugin splash's endless progress animation would never let the
     * main looper go idle.
     */
    @Before
    fun framesFollowTheClock() = ShadowChoreographer.setPaused(true)

    @Test
    fun pluginErrorsAreAnnouncedCountedAndListedInTheNotificationsView() {
        val activity = AppHarness.launch()

        val vm = AppHarness.viewModel<NotificationViewModel>(activity)
        reportError(activity, "device", "boom")
        // The error is announced (the snackbar is shown, then marked announced).
        AppHarness.waitUntil { vm.errorToAnnounce.value?.message == "device: boom" }
        AppHarness.waitUntil(15_000) { vm.errorToAnnounce.value == null }
        assertTrue(Semantics.texts(activity).contains(activity.getString(R.string.shell_notifications_unread, 1)))

        // The top bar's notifications button opens the Notifications view; its dismiss and clear
        // actions go to the journal.
        Semantics.click(activity, activity.getString(R.string.shell_notifications_unread, 1))
        AppHarness.settle()
        assertEquals(ShellView.Notifications, AppHarness.viewModel<PluginNavigationViewModel>(activity).shellView.value)
        reportError(activity, "settings", "bad value")
        vm.dismiss(vm.items.value.first { it.message == "device: boom" }.id)
        assertEquals(listOf("settings: bad value"), vm.items.value.map { it.message })
        vm.clear()
        assertTrue(vm.items.value.isEmpty())
    }

    /** A plugin page reports an error through its bridge, as platform-shim.js does. */
    private fun reportError(activity: MainActivity, pluginId: String, message: String) {
        val webView = checkNotNull(activity.pluginViewRegistry.view(pluginId))
        val bridge = shadowOf(webView).getJavascriptInterface("AndroidBridge") as PlatformBridge
        bridge.send("plugin:error", """[{"message":"$message"}]""")
        AppHarness.settle(100)
    }
}

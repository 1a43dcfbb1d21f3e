/*
 * Runs the full notification path through a launched MainActivity. reportError calls the
 * AndroidBridge JavaScript interface of a plugin's WebView, the app journals the error, and a
 * snackbar announces it. The test follows that error into the Notifications view and back out.
 * Assertions read both the on-screen semantics texts and the state of the NotificationViewModel
 * and PluginNavigationViewModel instances the activity itself uses.
 */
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class NotificationsTest {

    @Before
    fun framesFollowTheClock() = AppHarness.framesFollowTheClock()

    @Test
    fun aPluginErrorIsAnnouncedOnceListedDismissedReadAndCleared() {
        val activity = AppHarness.launch()
        val vm = AppHarness.viewModel<NotificationViewModel>(activity)
        val nav = AppHarness.viewModel<PluginNavigationViewModel>(activity)
        val show = activity.getString(R.string.notifications_show)
        // Re-reads the semantics tree on each call, so it always sees the latest composition.
        fun onScreen(text: String) = Semantics.texts(activity).contains(text)

        // The snackbar names the error; its action opens the Notifications view, and the error
        // is not announced again while it stays unread.
        reportError(activity, "device", "boom")
        // The action label and the error label must both be showing, which is when the snackbar is
        // up.
        AppHarness.waitUntil { onScreen(show) && onScreen(activity.getString(R.string.notification_plugin_error)) }
        // The unread badge is the formatted string with 1 as its argument.
        assertTrue(onScreen(activity.getString(R.string.shell_notifications_unread, 1)))
        Semantics.click(activity, show)
        // The click switches the shell view, and the row text confirms that the list has rendered.
        AppHarness.waitUntil { nav.shellView.value == ShellView.Notifications && onScreen("device: boom") }
        AppHarness.settle()
        // Opening the view consumed the pending announcement and removed the snackbar.
        assertNull(vm.errorToAnnounce.value)
        assertFalse(onScreen(show))

        // A second error is listed newest first; its row's dismiss button removes it.
        reportError(activity, "settings", "bad value")
        AppHarness.waitUntil { onScreen("settings: bad value") }
        // Longer timeout: the second error's snackbar has to go away before the list is touched.
        AppHarness.waitUntil(15_000) { !onScreen(show) }
        // The click takes the first clickable node carrying the dismiss label, which is the newest
        // row, the settings error.
        Semantics.click(activity, activity.getString(R.string.notification_dismiss))
        AppHarness.waitUntil { !onScreen("settings: bad value") }
        assertTrue(onScreen("device: boom"))

        // Back leaves the view, which marks everything read; clear all empties the journal.
        activity.onBackPressedDispatcher.onBackPressed()
        AppHarness.waitUntil { nav.shellView.value == ShellView.None && onScreen(activity.getString(R.string.shell_notifications)) }
        // Exactly one entry is left, and it is marked read.
        assertEquals(listOf(true), vm.items.value.map { it.read })
        Semantics.click(activity, activity.getString(R.string.shell_notifications))
        AppHarness.waitUntil { onScreen("device: boom") }
        Semantics.click(activity, activity.getString(R.string.notifications_clear_all))
        AppHarness.waitUntil { onScreen(activity.getString(R.string.notifications_empty)) }
        assertTrue(vm.items.value.isEmpty())
    }

    /** A plugin page reports an error through its bridge, as platform-shim.js does. */
    private fun reportError(activity: MainActivity, pluginId: String, message: String) {
        // Gets the plugin's WebView from the activity's registry; checkNotNull fails if that
        // plugin has no view.
        val webView = checkNotNull(activity.pluginViewRegistry.view(pluginId))
        val bridge = shadowOf(webView).getJavascriptInterface("AndroidBridge") as PlatformBridge
        // The payload is a JSON array whose first element carries the message; the message is
        // inserted unescaped, so it must not contain quotes.
        bridge.send("plugin:error", """[{"message":"$message"}]""")
        // A short settle lets the bridge call reach the journal before the caller starts polling.
        AppHarness.settle(100)
    }
}

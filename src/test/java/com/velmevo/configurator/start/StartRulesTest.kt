/*
 * Checks startup navigation. The launched app opens on the Device Manager as its startup view, and
 * picking a plugin from the drawer closes that view. A Device Manager opened later from the top
 * bar is no longer the startup view, and a second press closes it. Each step clicks by localized
 * text through Semantics and then reads PluginNavigationViewModel's shellView and atStartupView.
 */
package com.velmevo.configurator.start

import com.velmevo.configurator.R
import com.velmevo.configurator.domain.model.shell.ShellView
import com.velmevo.configurator.presentation.MainActivity
import com.velmevo.configurator.testing.AppHarness
import com.velmevo.configurator.testing.AppTestRunner
import com.velmevo.configurator.testing.Semantics
import com.velmevo.configurator.vms.PluginNavigationViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class StartRulesTest {

    @Before
    fun framesFollowTheClock() = AppHarness.framesFollowTheClock()

    @Test
    fun choosingAPluginClosesTheStartupViewAndTheTopBarTogglesTheDeviceManager() {
        val activity = AppHarness.launch()
        val nav = nav(activity)
        // The top bar shows this label while the Device Manager is open, so finding it on screen
        // means the view is active.
        val deviceManager = activity.getString(R.string.shell_device_manager_active)

        assertEquals(ShellView.DeviceManager, nav.shellView.value)
        assertTrue(nav.atStartupView.value)
        assertTrue(Semantics.texts(activity).contains(deviceManager))

        // Back with the drawer open only closes the drawer: no exit warning, the view stays.
        AppHarness.openDrawer(activity)
        activity.onBackPressedDispatcher.onBackPressed()
        AppHarness.settle()
        // A null latest toast means no toast has been shown since the test began.
        assertNull(ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertEquals(ShellView.DeviceManager, nav.shellView.value)

        AppHarness.openDrawer(activity)
        // The device plugin's drawer item.
        Semantics.click(activity, activity.getString(R.string.plugin_name_device))
        AppHarness.settle()
        assertEquals(ShellView.None, nav.shellView.value)
        assertFalse(nav.atStartupView.value)
        // The active label is gone, so the top bar has switched back to its inactive button.
        assertFalse(Semantics.texts(activity).contains(deviceManager))

        // A shell view opened later is not the startup view any more; the top bar's button
        // toggles the Device Manager.
        AppHarness.openDrawer(activity)
        Semantics.click(activity, activity.getString(R.string.shell_app_settings))
        // Waits for the settings screen's save button before checking the view.
        AppHarness.waitUntil { Semantics.texts(activity).contains(activity.getString(R.string.settings_save)) }
        assertEquals(ShellView.AppSettings, nav.shellView.value)
        // The top bar's inactive Device Manager button, pressed while App Settings is open.
        Semantics.click(activity, activity.getString(R.string.shell_device_manager))
        AppHarness.settle()
        AppHarness.waitUntil { Semantics.texts(activity).contains(deviceManager) }
        // Pressing the active label closes the view to None rather than returning to AppSettings.
        Semantics.click(activity, deviceManager)
        AppHarness.settle()
        assertEquals(ShellView.None, nav.shellView.value)
        assertFalse(nav.atStartupView.value)
    }

    /**
     * Comes from the activity's ViewModelProvider, so it is the same instance the screen uses.
     */
    private fun nav(activity: MainActivity) = AppHarness.viewModel<PluginNavigationViewModel>(activity)
}

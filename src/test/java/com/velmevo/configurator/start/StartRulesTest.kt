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
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowChoreographer
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class StartRulesTest {

    /**
     * Frames follow the looper's clock: with Robolectric's default (unpaused) choreographer every
     * frame runs at once, so the plugin splash's endless progress animation would never let the
     * main looper go idle.
     */
    @Before
    fun framesFollowTheClock() = ShadowChoreographer.setPaused(true)

    @Test
    fun choosingAPluginClosesTheStartupViewAndTheTopBarTogglesTheDeviceManager() {
        val activity = AppHarness.launch()
        val nav = nav(activity)
        val deviceManager = activity.getString(R.string.shell_device_manager_active)

        assertEquals(ShellView.DeviceManager, nav.shellView.value)
        assertTrue(nav.atStartupView.value)
        assertTrue(Semantics.texts(activity).contains(deviceManager))

        openDrawer(activity)
        Semantics.click(activity, activity.getString(R.string.plugin_name_device))
        AppHarness.settle()
        assertEquals(ShellView.None, nav.shellView.value)
        assertFalse(nav.atStartupView.value)
        assertFalse(Semantics.texts(activity).contains(deviceManager))

        // A shell view opened later is not the startup view any more; the top bar's button
        // toggles the Device Manager.
        openDrawer(activity)
        Semantics.click(activity, activity.getString(R.string.shell_app_settings))
        AppHarness.waitUntil { Semantics.texts(activity).contains(activity.getString(R.string.settings_save)) }
        assertEquals(ShellView.AppSettings, nav.shellView.value)
        Semantics.click(activity, activity.getString(R.string.shell_device_manager))
        AppHarness.settle()
        AppHarness.waitUntil { Semantics.texts(activity).contains(deviceManager) }
        Semantics.click(activity, deviceManager)
        AppHarness.settle()
        assertEquals(ShellView.None, nav.shellView.value)
        assertFalse(nav.atStartupView.value)
    }

    private fun nav(activity: MainActivity) = AppHarness.viewModel<PluginNavigationViewModel>(activity)

    private fun openDrawer(activity: MainActivity) {
        Semantics.click(activity, activity.getString(R.string.shell_menu))
        AppHarness.settle()
    }

}

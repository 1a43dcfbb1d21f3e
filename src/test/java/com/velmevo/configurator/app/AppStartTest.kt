package com.velmevo.configurator.app

import com.velmevo.configurator.R
import com.velmevo.configurator.testing.AppHarness
import com.velmevo.configurator.testing.AppTestRunner
import com.velmevo.configurator.testing.Semantics
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The program's start as its host runs it: App and MainActivity from the manifest, the graph built,
 * the first view shown. Also the README's start command: it writes target/start/screen.png and
 * prints the text on screen.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @Test
    fun startsOnTheDeviceManagerWithThePluginsInTheDrawer() {
        val activity = AppHarness.launch()
        val deviceManager = activity.getString(R.string.shell_device_manager_active)
        AppHarness.waitUntil { Semantics.texts(activity).contains(deviceManager) }

        val screen = File("target/start/screen.png")
        AppHarness.screenshot(activity, screen)
        val texts = Semantics.texts(activity)
        println("Screenshot: ${screen.absolutePath}")
        println("On screen:\n" + texts.joinToString("\n") { "  $it" })

        assertTrue(activity.application is App)
        AppHarness.openDrawer(activity)
        val drawer = Semantics.texts(activity)
        listOf(R.string.plugin_name_device, R.string.plugin_name_settings, R.string.plugin_name_firmware)
            .map(activity::getString)
            .forEach { assertTrue("drawer lists $it", drawer.contains(it)) }
    }
}

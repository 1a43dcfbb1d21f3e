/*
 * Renders PluginSplash on its own in a bare ComponentActivity and checks that the NO_DEVICE reason
 * shows its plugin_splash_no_device string.
 */
package com.velmevo.configurator.ui.component

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.velmevo.configurator.domain.model.plugin.SlotUnresolvedReason
import com.velmevo.configurator.testing.AppTestRunner
import com.velmevo.configurator.testing.Semantics
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AppTestRunner::class)
class PluginSplashTest {

    @Test
    fun splashShowsTheStringResourceForItsReason() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Semantics.texts idles the main looper and lays out the composition before reading it, so
        // no extra settle is needed.
        activity.setContent { PluginSplash(reason = SlotUnresolvedReason.NO_DEVICE) }

        // The string is resolved through the activity, so the expected text follows the test's
        // locale.
        val expected = activity.getString(com.velmevo.configurator.R.string.plugin_splash_no_device)
        assertTrue(Semantics.texts(activity).contains(expected))
    }
}

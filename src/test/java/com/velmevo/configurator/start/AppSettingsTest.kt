/*
 * Drives the app settings screen from start to end: it changes the theme, language, firmware
 * switch and server fields through Compose semantics, and after each step waits on
 * AppSettingsViewModel's appSettings flow. It checks the result of each change: the brightness of
 * the drawn background, the application locales that LocaleManager reports, and that the server
 * fields are stored only on Save. It also checks that the settings plugin's WebView receives a
 * settings:on-change emit, and that a fresh activity reads back every stored value. The settings
 * plugin is first marked ready through its bridge, as its script would.
 */
package com.velmevo.configurator.start

import android.app.LocaleManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.velmevo.configurator.BuildConfig
import com.velmevo.configurator.R
import com.velmevo.configurator.domain.model.settings.AppTheme
import com.velmevo.configurator.data.adapter.bridge.PlatformBridge
import java.time.Duration
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import com.velmevo.configurator.presentation.MainActivity
import com.velmevo.configurator.testing.AppHarness
import com.velmevo.configurator.testing.AppTestRunner
import com.velmevo.configurator.testing.Semantics
import com.velmevo.configurator.vms.AppSettingsViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode

/**
 * Native graphics mode makes view.draw produce real pixels, which backgroundLuma needs to compare
 * themes.
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppSettingsTest {

    @Test
    fun settingsViewChangesThemeLanguageAndServerAndAStartedActivityReadsThemBack() {
        val activity = AppHarness.launch()
        val vm = AppHarness.viewModel<AppSettingsViewModel>(activity)
        // The settings plugin's page reports ready, as its script would.
        val webView = checkNotNull(activity.pluginViewRegistry.view("settings"))
        (shadowOf(webView).getJavascriptInterface("AndroidBridge") as PlatformBridge).onPluginReady("settings")
        openAppSettings(activity)
        val texts = Semantics.texts(activity)
        // The screen shows the version name and code from BuildConfig through the settings_version
        // format string.
        assertTrue(texts.contains(activity.getString(R.string.settings_version, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE)))

        // Theme: MainActivity's view model takes the stored value and the drawn background follows.
        Semantics.click(activity, activity.getString(R.string.settings_theme_dark))
        // The stored value changes before the screen redraws, so settle() runs before the pixels
        // are read.
        AppHarness.waitUntil { vm.appSettings.value.theme == AppTheme.DARK }
        AppHarness.settle()
        val darkLuma = backgroundLuma(activity)
        Semantics.click(activity, activity.getString(R.string.settings_theme_light))
        AppHarness.waitUntil { vm.appSettings.value.theme == AppTheme.LIGHT }
        AppHarness.settle()
        // Light must beat dark by more than 100 on the 0..255 scale, so a small shade change does
        // not pass.
        assertTrue("light background is brighter ($darkLuma)", backgroundLuma(activity) > darkLuma + 100)

        // Language: the app's locale list starts with the chosen language.
        Semantics.click(activity, activity.getString(R.string.settings_language_es))
        // Choosing Spanish stores language index 2, and the first application locale becomes "es".
        AppHarness.waitUntil { vm.appSettings.value.languageIndex == 2 }
        val locales = activity.getSystemService(LocaleManager::class.java)!!.applicationLocales
        assertEquals("es", locales[0].language)

        // The server fields are kept until Save; the firmware switch saves at once.
        val autoDownload = vm.appSettings.value.autoDownloadFirmware
        // Takes the first node with the Switch role and fires its click action directly, then
        // waits for the stored flag to flip.
        val switch = Semantics.nodes(activity).first { it.config.getOrNull(SemanticsProperties.Role) == Role.Switch }
        switch.config[SemanticsActions.OnClick].action?.invoke()
        AppHarness.waitUntil { vm.appSettings.value.autoDownloadFirmware != autoDownload }
        Semantics.setText(activity, activity.getString(R.string.settings_server_address), "fleet.example.org")
        Semantics.setText(activity, activity.getString(R.string.settings_server_port), "7001")
        Semantics.setText(activity, activity.getString(R.string.settings_encrypt_key), "k-42")
        // Even after 200 ms of running the app the typed key is not stored, showing that the
        // fields are held until Save.
        AppHarness.settle(200)
        assertTrue(vm.appSettings.value.encryptKey != "k-42")
        Semantics.click(activity, activity.getString(R.string.settings_save))
        AppHarness.waitUntil { vm.appSettings.value.encryptKey == "k-42" }

        // The plugin hears about the change through the bridge's settings:on-change event (the
        // plugin's shape of the settings holds theme, language and the firmware switch).
        val expected = """{"theme":"light","language":"es","autoDownloadFirmware":${!autoDownload}}"""
        // Inside the emit script the settings JSON is a quoted string, so escaped quotes are
        // turned back into plain ones before the text is compared.
        val emitted = evaluatedScripts(webView) {
            it.startsWith("window.__bridge_emit(\"settings:on-change\"") && it.replace("\\\"", "\"").contains(expected)
        }
        assertTrue("settings:on-change reached the plugin: $emitted", emitted.replace("\\\"", "\"").contains(expected))

        // A new activity (a new view model) reads the stored settings back.
        val next = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppHarness.settle()
        val stored = AppHarness.viewModel<AppSettingsViewModel>(next).appSettings
        AppHarness.waitUntil { stored.value.encryptKey == "k-42" }
        with(stored.value) {
            assertEquals(AppTheme.LIGHT, theme)
            assertEquals(2, languageIndex)
            assertEquals(!autoDownload, autoDownloadFirmware)
            assertEquals("fleet.example.org", serverAddress)
            assertEquals("7001", serverPort)
        }
    }

    /**
     * Waits until the Save label is on screen, which shows the settings view has composed.
     */
    private fun openAppSettings(activity: MainActivity) {
        AppHarness.openShellView(activity, R.string.shell_app_settings)
        val save = activity.getString(R.string.settings_save)
        AppHarness.waitUntil { Semantics.texts(activity).contains(save) }
    }

    /** Brightness (0..255) of the window's lower right corner, where only the background is drawn. */
    private fun backgroundLuma(activity: MainActivity): Int {
        val view = activity.window.decorView
        // Draws the whole decor view into an ARGB bitmap the size of the window.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Samples 4 px from the right edge and 40 px from the bottom, a spot the helper takes to
        // show only the background.
        val pixel = bitmap.getPixel(view.width - 4, view.height - 40)
        // Averages red, green and blue, so pure white gives 255 and pure black gives 0.
        return (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3
    }

    /** Runs the app until [webView] is asked to evaluate a script matching [match]; returns it. */
    private fun evaluatedScripts(webView: android.webkit.WebView, match: (String) -> Boolean): String {
        // Checks the latest evaluated script before each step, then runs one looper task or, when
        // idle, sleeps 2 ms and advances the looper clock.
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 5_000
        while (System.currentTimeMillis() < end) {
            val script = shadowOf(webView).lastEvaluatedJavascript
            if (script != null && match(script)) return script
            if (!looper.isIdle) looper.runOneTask() else { Thread.sleep(2); looper.idleFor(Duration.ofMillis(2)) }
        }
        // After 5 s it returns the last script, or an empty string if there is none, so the
        // caller's message shows what arrived.
        return shadowOf(webView).lastEvaluatedJavascript.orEmpty()
    }
}

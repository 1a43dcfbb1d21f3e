/*
 * Calls plugin handlers the way a page does, through PluginPage around a freshly launched
 * activity. call() returns the reply JSON. start() and answer() split a call that waits on a
 * system picker. bridge.send() passes a message on and expects no reply. scripts() returns what
 * the host ran in the page, and PluginPage.events turns that into (channel, arguments) pairs.
 * grantedCall calls DispatchContractCall directly with a chosen permission set. Each test covers
 * one family: storage, settings and language events, badges and slots, shell and log channels,
 * file pickers, then auth with LBS.
 */
package com.velmevo.configurator.plugin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.velmevo.configurator.data.adapter.bridge.PlatformBridge
import com.velmevo.configurator.domain.model.contract.PluginCallContext
import com.velmevo.configurator.domain.model.plugin.PluginNavigationUiState
import com.velmevo.configurator.domain.models.plugin.Permission
import com.velmevo.configurator.domain.port.shell.NotificationJournal
import com.velmevo.configurator.domain.usecase.contract.DispatchContractCall
import com.velmevo.configurator.plugin.PluginCallTest.Companion.field
import com.velmevo.configurator.standin.shared.StandIns
import com.velmevo.configurator.testing.AppHarness
import com.velmevo.configurator.testing.AppTestRunner
import com.velmevo.configurator.vms.AppSettingsViewModel
import com.velmevo.configurator.vms.AuthViewModel
import com.velmevo.configurator.vms.PluginNavigationViewModel
import java.io.File
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The plugin handlers that need no device, one family at a time, called as a plugin page calls them. */
@RunWith(AppTestRunner::class)
class PluginHandlersTest {

    /**
     * Reads the private dispatch field behind the page's bridge, so grantedCall reaches the same
     * dispatcher the page uses.
     */
    private fun dispatchOf(page: PluginPage) = field<DispatchContractCall>(page.bridge, "dispatch")

    /** A call as a plugin granted [permissions] makes it (no plugin in assets holds these). */
    private fun grantedCall(page: PluginPage, channel: String, args: String, vararg permissions: Permission) =
        JSONObject(runBlocking { dispatchOf(page)(channel, args, PluginCallContext("device", permissions.toSet())) })

    @Test
    fun storageKeepsJsonValuesPerPlugin() {
        val activity = AppHarness.launch()
        val device = PluginPage(activity, "device")
        val commands = PluginPage(activity, "commands")
        // storage:set takes [key, value] and keeps the value as JSON: the nested object comes back
        // the same.
        assertTrue(device.call("storage:set", """["layout",{"cols":[1,2],"name":"a"}]""").getBoolean("ok"))
        assertEquals("""{"cols":[1,2],"name":"a"}""", device.call("storage:get", """["layout"]""").getJSONObject("value").toString())
        // The same key read from the commands plugin is null, because each plugin has its own
        // storage.
        assertTrue(commands.call("storage:get", """["layout"]""").isNull("value"))
        // After a delete, get answers null rather than an error.
        device.call("storage:delete", """["layout"]""")
        assertTrue(device.call("storage:get", """["layout"]""").isNull("value"))
    }

    @Test
    fun settingsAndLanguageAreReadAndTheirChangesReachPlugins() {
        val activity = AppHarness.launch()
        val device = PluginPage(activity, "device")
        device.bridge.onPluginReady("device")
        // Reads what the page has received so far, before the settings change below.
        device.scripts(500)
        val before = device.call("settings:get").getJSONObject("value")
        assertEquals(device.call("i18n:get-language").getString("value"), before.getString("language"))
        assertTrue(before.has("theme") && before.has("autoDownloadFirmware"))

        val settingsVm = AppHarness.viewModel<AppSettingsViewModel>(activity)
        // update() gets a copy of the current settings, so the test waits until languageIndex is
        // no longer -2 before copying it.
        AppHarness.waitUntil { settingsVm.appSettings.value.languageIndex != -2 }
        // The test expects index 2 to come out as "es" in both the settings event and the language
        // event.
        settingsVm.update(settingsVm.appSettings.value.copy(languageIndex = 2, autoDownloadFirmware = false))
        // Waits up to 10 s for the language event. The settings:on-change event is expected among
        // the same scripts.
        val events = PluginPage.events(device.scripts(10_000) { s -> PluginPage.events(s).any { it.first == "i18n:on-language-change" } })
        val change = events.first { it.first == "settings:on-change" }.second.getJSONObject(0)
        assertEquals("es", change.getString("language"))
        assertFalse(change.getBoolean("autoDownloadFirmware"))
        assertEquals("es", events.first { it.first == "i18n:on-language-change" }.second.getString(0))

        assertEquals("es", device.call("i18n:get-language").getString("value"))
        val translations = device.call("i18n:get-command-translations").getJSONObject("value")
        assertTrue(translations.length() > 0)
    }

    @Test
    fun badgesAndSlotClaims() {
        val activity = AppHarness.launch()
        val vm = AppHarness.viewModel<PluginNavigationViewModel>(activity)
        val firmware = PluginPage(activity, "firmware")
        // Badges are empty unless the navigation state is Ready.
        fun badges() = (vm.state.value as? PluginNavigationUiState.Ready)?.badges.orEmpty()
        firmware.call("ui:set-badge", """[{"text":"new","variant":"warning"}]""")
        AppHarness.waitUntil { badges()["firmware"]?.text == "new" }
        // Passing a non-object, 0, removes the plugin's badge.
        firmware.call("ui:set-badge", "[0]")
        AppHarness.waitUntil { "firmware" !in badges() }

        val device = PluginPage(activity, "device")
        // A claim without a module id is refused.
        assertFalse(device.call("slots:claim", """["panel","side",{"title":"x"}]""").getJSONObject("value").getBoolean("ok"))
        // The device and firmware plugins claim the same slot under different module ids, and both
        // claims are listed.
        device.call("slots:claim", """["panel","side",{"moduleId":"m1","title":"One"}]""")
        firmware.call("slots:claim", """["panel","side",{"moduleId":"m2"}]""")
        val claims = device.call("slots:get-claims", """["panel","side"]""").getJSONArray("value")
        assertEquals(setOf("m1", "m2"), (0 until claims.length()).map { claims.getJSONObject(it).getString("moduleId") }.toSet())
        // Release names a module id, so only m1 goes and one claim is left.
        device.call("slots:release", """["panel","side","m1"]""")
        assertEquals(1, device.call("slots:get-claims", """["panel","side"]""").getJSONArray("value").length())
    }

    @Test
    fun shellPlatformLoggerAndTheAnswerOnlyChannels() {
        val activity = AppHarness.launch()
        val device = PluginPage(activity, "device")
        // shell:open is held by no plugin in assets.
        assertEquals("PERMISSION_DENIED", device.call("shell:open-external", """["https://example.com"]""").getJSONObject("error").getString("code"))
        // nextStartedActivity removes each intent it returns, so each call sees only what was
        // started since the previous one.
        fun viewsStarted() = generateSequence { shadowOf(activity.application).nextStartedActivity }
            .filter { it.action == Intent.ACTION_VIEW }.map { it.dataString }.toList()
        // Empties intents started before this point, so the checks below see only those the shell
        // calls start.
        viewsStarted()
        assertEquals(true, grantedCall(device, "shell:open-external", """["https://example.com/x"]""", Permission.SHELL_OPEN).get("value"))
        assertEquals(listOf("https://example.com/x"), viewsStarted())
        // A javascript: link is refused with false, and no activity is started.
        assertEquals(false, grantedCall(device, "shell:open-external", """["javascript:alert(1)"]""", Permission.SHELL_OPEN).get("value"))
        assertEquals(emptyList<String>(), viewsStarted())
        assertEquals(false, grantedCall(device, "shell:show-in-folder", """["/x"]""", Permission.SHELL_OPEN).get("value"))

        // Fire-and-forget channels answer nothing; plugin:error becomes a host notification.
        device.bridge.send("logger:info", """["loaded",3]""")
        device.bridge.send("platform:report-error", """[{"message":"boom"}]""")
        device.bridge.send("plugin:error", """[{"message":"page broke"}]""")
        val journal = field<NotificationJournal>(device.bridge, "notifications")
        AppHarness.waitUntil { journal.items.value.any { it.message == "device: page broke" } }
        // No resolve script must reach the page for these sends.
        assertTrue(device.scripts(300).none { it.startsWith("window.__bridge_resolve") })

        // chat and telemetry answer null; esim, ipc and compiler have no channel in the contract.
        assertTrue(device.call("telemetry:capture", """["opened"]""").let { it.getBoolean("ok") && it.isNull("value") })
        assertTrue(grantedCall(device, "chat:register-context", "[{}]", Permission.LLM_PROXY).isNull("value"))
        for (channel in listOf("esim:get-profiles", "ipc:broadcast", "compiler:compile")) {
            assertEquals("UNKNOWN_CHANNEL", device.call(channel).getJSONObject("error").getString("code"))
        }
    }

    @Test
    fun dialogAndProjectGoThroughTheSystemFilePickers() {
        val activity = AppHarness.launch()
        val settings = PluginPage(activity, "settings")
        val file = File(activity.cacheDir, "profile.json").apply { writeText("""{"a":1}""") }

        // The call stays open until the picker returns, so start() sends it and answer() later
        // reads its reply.
        val open = settings.start("project:open", """[{"filters":[{"extensions":["json"]}]}]""")
        val request = awaitPicker(activity)
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        // The "json" extension filter becomes the "application/json" MIME type on the picker
        // intent.
        assertEquals(listOf("application/json"), request.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.toList())
        // Returns the file's URI as the picker result. The reply gives that URI as the path and
        // the file's text as the content.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        val opened = settings.answer(open).getJSONObject("value")
        assertEquals(Uri.fromFile(file).toString(), opened.getString("path"))
        assertEquals("""{"a":1}""", opened.getString("content"))

        // The created document as a documents provider hands it out.
        val target = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Aout.txt")
        val written = java.io.ByteArrayOutputStream()
        // Whatever the app writes to target is captured in written, so the saved bytes can be
        // checked.
        shadowOf(activity.contentResolver).registerOutputStream(target, written)
        val save = settings.start("project:save-as", """["saved text",{"defaultPath":"logs/out.txt"}]""")
        val create = awaitPicker(activity)
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.action)
        // Only the file name of defaultPath, "out.txt", becomes the suggested title. The "logs/"
        // part is dropped.
        assertEquals("out.txt", create.intent.getStringExtra(Intent.EXTRA_TITLE))
        shadowOf(activity).receiveResult(create.intent, Activity.RESULT_OK, Intent().setData(target))
        val saved = settings.answer(save)
        // The whole reply is the assertion message, so a failed save shows what came back.
        assertEquals(saved.toString(), target.toString(), saved.getJSONObject("value").getString("path"))
        assertEquals("saved text", written.toString(Charsets.UTF_8.name()))

        // A cancelled dialog answers null.
        val cancelled = settings.start("dialog:open-file", "[]")
        // A cancel with no data intent must answer null, not an error.
        shadowOf(activity).receiveResult(awaitPicker(activity).intent, Activity.RESULT_CANCELED, null)
        assertTrue(settings.answer(cancelled).isNull("value"))
    }

    @Test
    fun authStateFollowsSignInAndLbsAnswersForTheAccount() {
        val activity = AppHarness.launch()
        val device = PluginPage(activity, "device")
        device.bridge.onPluginReady("device")
        device.scripts(500)
        // Before any sign-in, the status is "unauthenticated".
        assertEquals("unauthenticated", device.call("auth:get-state").getJSONObject("value").getString("status"))

        AppHarness.viewModel<AuthViewModel>(activity).signIn(StandIns.USER, StandIns.PASSWORD)
        // Waits up to 15 s for a state-change event whose status is "authenticated". The last such
        // event is taken, since earlier ones may carry other statuses.
        val events = PluginPage.events(device.scripts(15_000) { s ->
            PluginPage.events(s).any { it.first == "auth:on-state-change" && it.second.getJSONObject(0).getString("status") == "authenticated" }
        })
        val signedIn = events.last { it.first == "auth:on-state-change" }.second.getJSONObject(0)
        assertEquals("authenticated", signedIn.getString("status"))
        assertEquals(StandIns.USER, signedIn.getJSONObject("user").getString("username"))
        assertTrue(device.call("auth:get-token").getString("value").isNotEmpty())

        // LBS calls need LBS_WRITE and LBS_READ, so they go through grantedCall. The reply is the
        // assertion message when ok is false.
        val created = grantedCall(device, "lbs:ble-lists:create", """[{"name":"Dock beacons"}]""", Permission.LBS_WRITE)
        assertTrue(created.toString(), created.getJSONObject("value").getBoolean("ok"))
        val listed = grantedCall(device, "lbs:ble-lists:list", "[]", Permission.LBS_READ).getJSONObject("value")
        // The list must contain the entry just created, so the create really reached the account.
        assertTrue(listed.toString(), listed.getBoolean("ok") && listed.toString().contains("Dock beacons"))
    }

    /**
     * Polls the queue of intents started for a result until one shows up that is not the app's
     * permission request. Every intent it passes over is removed from the queue.
     */
    private fun awaitPicker(activity: Activity): org.robolectric.shadows.ShadowActivity.IntentForResult {
        var found: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // The app's own permission request at start is also in this queue.
        AppHarness.waitUntil {
            // generateSequence ends at the first null, so each poll drains the queue up to the
            // first picker intent.
            found = generateSequence { shadowOf(activity).nextStartedActivityForResult }
                .firstOrNull { it.intent.action != "android.content.pm.action.REQUEST_PERMISSIONS" }
            found != null
        }
        return found!!
    }
}

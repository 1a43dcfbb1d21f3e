/*
 * Drives HostNotificationsImpl directly, with a clock the test controls, and watches
 * NotificationViewModel's errorToAnnounce. pluginError moves the clock one second ahead before
 * each notify, so every report gets a later time. Each plugin uses a single key, so a repeated
 * error from the same plugin merges into its existing entry. The Main dispatcher is swapped for an
 * unconfined test dispatcher around each test, so the view model's coroutines run eagerly and its
 * values can be read right after each call.
 */
package com.velmevo.configurator.start

import com.velmevo.configurator.data.adapter.shell.HostNotificationsImpl
import com.velmevo.configurator.domain.model.shell.NotificationKind
import com.velmevo.configurator.domain.model.shell.NotificationSeverity
import com.velmevo.configurator.domain.model.shell.journalOrder
import com.velmevo.configurator.vms.NotificationViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test

/** The journal's order and merging, and which error the snackbar announces. */
@OptIn(ExperimentalCoroutinesApi::class)
class NotificationRulesTest {

    /**
     * The journal's clock lambda reads this field on every notify, so changing now moves the
     * journal's time.
     */
    private var now = 1_000L
    private val journal = HostNotificationsImpl { now }

    @Before
    fun mainDispatcher() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After
    fun resetMain() = Dispatchers.resetMain()

    /** As the plugin host reports a plugin's error: one entry per plugin. */
    private fun pluginError(plugin: String, message: String) {
        // The three reports below land at 2000, 3000 and 4000 ms.
        now += 1_000
        journal.notify(NotificationKind.PLUGIN_ERROR, NotificationSeverity.ERROR, "$plugin: $message", "plugin:error:$plugin")
    }

    @Test
    fun aResentErrorKeepsItsEntryComesFirstAndIsAnnouncedAgain() {
        val vm = NotificationViewModel(journal)
        pluginError("device", "boom")
        val first = checkNotNull(vm.errorToAnnounce.value)
        // markAnnounced takes the announced item back; once both errors are marked, nothing is
        // pending.
        vm.markAnnounced(first)
        pluginError("settings", "bad value")
        vm.markAnnounced(checkNotNull(vm.errorToAnnounce.value))
        assertNull(vm.errorToAnnounce.value)

        // The key "plugin:error:device" matches the first entry, so its message is replaced, and
        // as the newest entry it sorts first.
        pluginError("device", "boom again")
        assertEquals(
            listOf("device: boom again", "settings: bad value"),
            journal.items.value.journalOrder().map { it.message },
        )
        val again = checkNotNull(vm.errorToAnnounce.value)
        // The id is unchanged and the version rises from 0 to 1, which makes the merged entry
        // announceable again.
        assertEquals(first.id to 1, again.id to again.version)

        // Other severities and read errors are not announced.
        journal.notify(NotificationKind.FEEDBACK_SENT, NotificationSeverity.SUCCESS, "sent", null)
        // The null check comes after both steps, so it covers the SUCCESS entry and the now-read
        // device error together.
        vm.markAllRead()
        assertNull(vm.errorToAnnounce.value)
    }
}

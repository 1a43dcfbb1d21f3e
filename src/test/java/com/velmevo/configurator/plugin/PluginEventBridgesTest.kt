/*
 * Reads, through reflection, the event bridges held by the StartEventBridgesUseCase inside
 * PluginNavigationViewModel, and checks that all 8 were started and which plugins each one
 * reaches. Each of six plugin ids has its own emitter in the activity's plugin view registry. The
 * test maps every emitter back to its id, so a bridge's dispatchers list becomes the set of plugin
 * ids it delivers to. Bridges named in OBSERVING must also still have an active job.
 */
package com.velmevo.configurator.plugin

import com.velmevo.configurator.domain.repository.adapter.bridge.EventBridgeDispatcherRepository
import com.velmevo.configurator.domain.repository.adapter.plugin.eventBridge.EventBridgeRepository
import com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.eventBridge.EventBridgeBase
import com.velmevo.configurator.domain.usecase.adapter.plugin.StartEventBridgesUseCase
import com.velmevo.configurator.plugin.PluginCallTest.Companion.field
import com.velmevo.configurator.testing.AppHarness
import com.velmevo.configurator.testing.AppTestRunner
import com.velmevo.configurator.vms.PluginNavigationViewModel
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The event bridges run from the plugin view model and deliver only to plugins holding their permission. */
@RunWith(AppTestRunner::class)
class PluginEventBridgesTest {

    @Test
    fun bridgesStartWithTheViewModelAndReachOnlyPermittedPlugins() {
        val activity = AppHarness.launch()
        val vm = AppHarness.viewModel<PluginNavigationViewModel>(activity)
        // The set is read straight from the use case inside the view model, so it is the instance
        // the app actually started.
        val bridges = field<Set<EventBridgeRepository>>(field<StartEventBridgesUseCase>(vm, "startEventBridges"), "bridges")
        assertEquals(8, bridges.size)
        // Keys are emitter instances and values are plugin ids. getValue below throws if a bridge
        // holds a dispatcher that belongs to none of these six plugins.
        val emitters = listOf("algorithms", "commands", "device", "diagnostics", "firmware", "settings")
            .associateBy { field<EventBridgeDispatcherRepository>(activityEntry(activity, it), "emitter") }

        val reach = bridges.associate { bridge ->
            // Bridges that observe a source keep running; those fed by calls have an ended job.
            val job = field<Job?>(bridge, "job", EventBridgeBase::class.java)
            assertTrue("${bridge.javaClass.simpleName} started", job != null)
            if (bridge.javaClass.simpleName in OBSERVING) assertTrue("${bridge.javaClass.simpleName} runs", job!!.isActive)
            // job and dispatchers are declared on EventBridgeBase, so field() is pointed at that
            // class, not at the concrete bridge.
            val dispatchers = field<List<EventBridgeDispatcherRepository>>(bridge, "dispatchers", EventBridgeBase::class.java)
            bridge.javaClass.simpleName to dispatchers.map { emitters.getValue(it) }.toSet()
        }
        // All six plugin ids: the bridges checked in the loop must reach every one of them.
        val all = emitters.values.toSet()
        assertEquals(setOf("diagnostics"), reach["DiagnosticEventBridgeImpl"])
        assertEquals(setOf("firmware"), reach["FirmwareEventBridgeImpl"])
        assertEquals(setOf("algorithms"), reach["ScriptEventBridgeImpl"])
        for (name in listOf("DeviceEventBridgeImpl", "CommandCatalogEventBridgeImpl", "CfgDataEventBridgeImpl", "SettingsEventBridgeImpl", "AuthEventBridgeImpl")) {
            // The bridge name is the assertion message, so a failure shows which bridge reached
            // the wrong plugins.
            assertEquals(name, all, reach[name])
        }
    }

    private companion object {
        /**
         * Firmware, Script and CfgData bridges are left out, so for those only a non-null job is
         * required.
         */
        val OBSERVING = setOf("DeviceEventBridgeImpl", "CommandCatalogEventBridgeImpl", "DiagnosticEventBridgeImpl", "SettingsEventBridgeImpl", "AuthEventBridgeImpl")
    }

    /**
     * The registry keeps one entry per plugin id in views.store. The store's get is called by
     * reflection, and `!!` fails the test when an id has no entry.
     */
    private fun activityEntry(activity: com.velmevo.configurator.presentation.MainActivity, id: String): Any {
        val views = field<Any>(activity.pluginViewRegistry, "views")
        val store = field<Any>(views, "store")
        return store.javaClass.getMethod("get", String::class.java).invoke(store, id)!!
    }
}

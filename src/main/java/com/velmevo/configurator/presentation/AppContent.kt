/*
 * Builds the root composable: it creates a navigation controller and three Hilt view models, links
 * the plugin navigation view model to the host lifecycle, then hands all of them and the injected
 * view registry to PluginHost. The lifecycle link is an observer that stays registered only while
 * the bridge composable is in composition.
 */
package com.velmevo.configurator.presentation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.compose.rememberNavController

import com.velmevo.configurator.plugin.PluginViewRegistry
import com.velmevo.configurator.vms.BleScanViewModel
import com.velmevo.configurator.vms.ConnectionViewModel
import com.velmevo.configurator.vms.PluginNavigationViewModel

@Composable
fun AppContent(viewRegistry: PluginViewRegistry) {
    val navController = rememberNavController()
    // Each hiltViewModel call is scoped to the current ViewModelStoreOwner, so the same instances
    // survive recomposition and configuration changes.
    val bleScanViewModel: BleScanViewModel = hiltViewModel()
    val connectionViewModel: ConnectionViewModel = hiltViewModel()
    val pluginNavigationViewModel: PluginNavigationViewModel = hiltViewModel()

    PluginLifecycleBridge(pluginNavigationViewModel)

    PluginHost(
        pluginNavigationViewModel,
        connectionViewModel,
        bleScanViewModel,
        navController,
        viewRegistry = viewRegistry,
    )
}

// Forwards app foreground/background transitions to the plugin navigation view model.
@Composable
private fun PluginLifecycleBridge(pluginNavigationViewModel: PluginNavigationViewModel) {
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on lifecycleOwner: if the owner changes, the old observer is disposed and a new one is
    // registered on the new lifecycle.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> pluginNavigationViewModel.onAppForegrounded()
                Lifecycle.Event.ON_STOP -> pluginNavigationViewModel.onAppBackgrounded()
                else -> Unit
            }
        }
        // A lifecycle that is already started replays ON_START to a newly added observer, so
        // onAppForegrounded also fires on first composition.
        lifecycleOwner.lifecycle.addObserver(observer)
        // Removing the observer here stops the callbacks from reaching the view model after the
        // bridge leaves composition.
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
}

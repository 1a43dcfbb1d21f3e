/*
 * Hosts a navigation graph with one route, "plugins", which renders ShellLayout with the view
 * models, plugin state, shell view and callbacks passed in here.
 */
package com.velmevo.configurator.navigation

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.velmevo.configurator.domain.model.plugin.PluginNavigationUiState
import com.velmevo.configurator.domain.model.shell.ShellView
import com.velmevo.configurator.plugin.PluginViewRegistry
import com.velmevo.configurator.screens.ShellLayout
import com.velmevo.configurator.vms.BleScanViewModel
import com.velmevo.configurator.vms.ConnectionViewModel
import com.velmevo.configurator.vms.NotificationViewModel

/**
 * Takes only the Ready variant of PluginNavigationUiState, so callers must settle plugin loading
 * before composing this host.
 */
@Composable
fun AppNavHost(
    navController: NavHostController,
    padding: PaddingValues,
    bleVm: BleScanViewModel,
    connVm: ConnectionViewModel,
    notificationVm: NotificationViewModel,
    pluginState: PluginNavigationUiState.Ready,
    shellView: ShellView,
    shellViewOverride: ShellView? = null,
    viewRegistry: PluginViewRegistry,
    onConnected: () -> Unit,
    onSignIn: () -> Unit
) {
    // startDestination must name a registered route, and it matches the single composable below,
    // so renaming one without the other breaks navigation.
    NavHost(
        navController = navController,
        startDestination = "plugins"
    ) {
        composable("plugins") {
            // The elvis operator makes the override win: when shellViewOverride is null the
            // shellView parameter is shown, and otherwise the override is shown.
            ShellLayout(
                padding = padding,
                pluginState = pluginState,
                shellView = shellViewOverride ?: shellView,
                viewRegistry = viewRegistry,
                bleVm = bleVm,
                connVm = connVm,
                notificationVm = notificationVm,
                onConnected = onConnected,
                onSignIn = onSignIn
            )
        }
    }
}

/*
 * Chooses what fills the plugin shell area. It shows a splash when no plugin is active or the
 * active one is not ready yet. Otherwise it shows the active plugin's WebView, taken from the
 * registry.
 */
package com.velmevo.configurator.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.velmevo.configurator.domain.model.plugin.NavEntry
import com.velmevo.configurator.domain.model.plugin.PluginNavigationUiState
import com.velmevo.configurator.plugin.PluginViewRegistry
import com.velmevo.configurator.ui.component.PluginSplash

@Composable
fun PluginShellScreen(
    padding: PaddingValues,
    state: PluginNavigationUiState.Ready,
    viewRegistry: PluginViewRegistry,
    modifier: Modifier = Modifier,
) {
    val shellModifier = modifier.fillMaxSize().padding(padding)
    val selectedEntry = state.selectedEntry
    val activePluginId = state.activePluginId
    // A selected Slot entry passes its unresolved reason to the splash; any other entry type gives
    // a null reason.
    if (activePluginId == null) {
        PluginSplash(
            modifier = shellModifier,
            reason = (selectedEntry as? NavEntry.Slot)?.unresolvedReason,
        )
        return
    }
    val isPluginReady = activePluginId in state.readyPluginIds
    if (!isPluginReady) {
        PluginSplash(shellModifier, isLoading = true)
        return
    }
    // Remembering the method reference per registry keeps the lambda stable across recompositions.
    val getWebView = remember(viewRegistry) { viewRegistry::view }
    PluginWebView(getWebView, activePluginId, shellModifier)
}

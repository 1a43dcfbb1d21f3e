/*
 * Hosts the Compose UI and routes system document pickers through AndroidFileDialogs. onCreate
 * registers three activity-result launchers, each forwarding its returned Uri or Uris to
 * fileDialogs, and attaches them. It then sets content themed from the stored app settings.
 * onDestroy detaches the launchers before the activity goes away.
 */
package com.velmevo.configurator.presentation

import android.os.Bundle

import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.getValue
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.velmevo.configurator.composables.AdaptiveDensityScreen
import com.velmevo.configurator.domain.model.settings.AppTheme
import com.velmevo.configurator.plugin.AndroidFileDialogs
import com.velmevo.configurator.plugin.PluginViewRegistry
import com.velmevo.configurator.ui.theme.ConfiguratorTheme
import com.velmevo.configurator.vms.AppSettingsViewModel

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    /**
     * Hilt fills these fields during super.onCreate, so they are read only after that call.
     */
    @Inject lateinit var pluginViewRegistry: PluginViewRegistry
    @Inject lateinit var fileDialogs: AndroidFileDialogs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Launchers must be registered before the activity is started, which is why this happens
        // in onCreate. A cancelled pick delivers a null Uri.
        val openSingleLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            fileDialogs.deliver(uri)
        }
        // A cancelled multi-pick delivers an empty list.
        val openMultipleLauncher = registerForActivityResult(
            ActivityResultContracts.OpenMultipleDocuments(),
        ) { uris ->
            fileDialogs.deliverMany(uris)
        }
        // The create and single-open launchers share fileDialogs.deliver, so the callback itself
        // does not tell which dialog produced the Uri.
        val createLauncher = registerForActivityResult(ActivityResultContracts.CreateDocument("*/*")) { uri ->
            fileDialogs.deliver(uri)
        }
        fileDialogs.attach(
            AndroidFileDialogs.Launchers(
                openFile = openSingleLauncher,
                openFiles = openMultipleLauncher,
                createFile = createLauncher,
            )
        )

        enableEdgeToEdge()

        setContent {
            val appSettingsViewModel: AppSettingsViewModel = hiltViewModel()
            val appSettings by appSettingsViewModel.appSettings.collectAsStateWithLifecycle()
            // Only AppTheme.DARK gives the dark theme, and any other value renders light.
            // collectAsStateWithLifecycle stops collecting while the activity is below STARTED.
            ConfiguratorTheme(darkTheme = appSettings.theme == AppTheme.DARK) {
                AdaptiveDensityScreen {
                    AppContent(viewRegistry = pluginViewRegistry)
                }
            }
        }
    }

    override fun onDestroy() {
        // Detaching first stops fileDialogs from keeping launchers of a destroyed activity. A
        // recreated activity attaches fresh ones in its own onCreate.
        fileDialogs.detach()
        super.onDestroy()
    }
}

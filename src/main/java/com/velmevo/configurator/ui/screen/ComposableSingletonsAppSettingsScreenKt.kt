package com.velmevo.configurator.ui.screen

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.velmevo.configurator.R
import com.velmevo.configurator.domain.models.AppSettings

/** Shared composable lambdas used by the app settings screen. */
object ComposableSingletonsAppSettingsScreenKt {
    /**
     * Renders the content with zero padding, default settings and a no-op change handler, so
     * changing a setting here changes nothing.
     */
    internal val settingsContentLambda: @Composable () -> Unit = {
        AppSettingsContent(
            contentPadding = PaddingValues(0.dp),
            settings = AppSettings(),
            onSettingsChange = {},
        )
    }

    /**
     * The version name and code are fixed literals; the format string must take a string first,
     * then an integer.
     */
    internal val settingsVersionLambda: @Composable () -> Unit = {
        Text(
            text = stringResource(
                R.string.settings_version,
                "1.0.9",
                10009,
            ),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

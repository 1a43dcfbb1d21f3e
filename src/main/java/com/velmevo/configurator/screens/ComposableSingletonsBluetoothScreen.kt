/*
 * Holds prebuilt composable lambdas that show the localized labels for the Bluetooth permission
 * buttons, so callers reuse the same instances as button content.
 */
package com.velmevo.configurator.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.velmevo.configurator.R

object ComposableSingletonsBluetoothScreen {
    internal val permissionSettingsButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.ble_permission_settings))
    }
    internal val permissionGrantButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.ble_permission_grant))
    }
}

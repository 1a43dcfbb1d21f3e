package com.velmevo.configurator.composables

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.velmevo.configurator.R

/**
 * The string is resolved at composition, so it follows the current locale.
 */
private val pinLabelText = @Composable {
    Text(stringResource(R.string.ble_pin_label))
}

private val pinTitleText = @Composable {
    Text(stringResource(R.string.ble_pin_title))
}

/**
 * The RowScope receiver matches a Material 3 button's content slot, so this lambda can be passed
 * in directly.
 */
private val confirmButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.ble_pin_confirm))
}

private val cancelButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.ble_pin_cancel))
}

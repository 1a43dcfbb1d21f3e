/*
 * Draws a refresh icon button for rescanning, with a badge that counts down the remaining seconds.
 * The enabled and onClick arguments are passed straight to the IconButton.
 */
package com.velmevo.configurator.composables

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.velmevo.configurator.R

private val rescanIcon = @Composable {
    Icon(Icons.Default.Refresh, contentDescription = stringResource(R.string.ble_rescan))
}

@Composable
fun ScanTimerButton(
    seconds: Int,
    enabled: Boolean,
    onClick: () -> Unit
) {
    BadgedBox(
        badge = { if (seconds > 0) Badge { Text("$seconds") } }
    ) {
        IconButton(onClick = onClick, enabled = enabled, content = rescanIcon)
    }
}

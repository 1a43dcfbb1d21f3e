package com.velmevo.configurator.composables

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/**
 * A top-level value, so every recomposition reuses the same lambda instance.
 */
private val rescanIcon = @Composable {
    Icon(Icons.Default.Refresh, contentDescription = "ble_rescan")
}

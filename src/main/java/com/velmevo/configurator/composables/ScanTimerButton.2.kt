package com.velmevo.configurator.composables

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sensors
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun ScanTimerButton(
    seconds: Int,
    enabled: Boolean,
    onClick: () -> Unit
) {
    // Badge appears only while seconds is positive; zero or negative counts show the bare icon.
    BadgedBox(
        badge = { if (seconds > 0) Badge { Text("$seconds") } }
    ) {
        // Disabling also blocks onClick.
        IconButton(onClick = onClick, enabled = enabled) {
            Icon(Icons.Default.Sensors, contentDescription = "Сканировать")
        }
    }
}

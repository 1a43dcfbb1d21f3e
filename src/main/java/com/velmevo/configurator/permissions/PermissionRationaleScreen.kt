/*
 * Shows the caller's rationale text above a single button, centred vertically in a full-screen
 * column; the caller decides what the button does.
 */
package com.velmevo.configurator.permissions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun PermissionRationaleScreen(text: String, onConfirm: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        Text(text = text)
        // PermissionHost passes launchMultiplePermissionRequest as onConfirm, so a tap asks the
        // system for the permissions again.
        Button(onClick = onConfirm, content = ComposableSingletonsPermissionRationaleScreen.allowButtonContent)
    }
}

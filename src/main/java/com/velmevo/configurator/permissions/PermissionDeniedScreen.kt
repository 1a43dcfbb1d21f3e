/*
 * Shows a full-screen message that a permission was denied, with a button that hands control back
 * to the caller to ask again.
 */
package com.velmevo.configurator.permissions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.velmevo.configurator.R

/**
 * Holds no state of its own, so what pressing the button does depends entirely on the
 * onRequestPermission lambda the caller supplies.
 */
@Composable
fun PermissionDeniedScreen(onRequestPermission: () -> Unit) {
    // Centres the message and the button both vertically and horizontally within all the space
    // available.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.permission_denied))
        Spacer(Modifier.height(16.dp))
        Button(onClick = onRequestPermission) {
            Text(stringResource(R.string.request_again))
        }
    }
}

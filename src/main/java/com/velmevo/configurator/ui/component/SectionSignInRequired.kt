/*
 * Stacks the explanation, a 16.dp gap and the button in a full-size Column centred both ways. The
 * component only forwards the tap, so where signing in leads is decided by the caller's onSignIn.
 */
package com.velmevo.configurator.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** Раздел, которому нужен вход: пояснение [message] и кнопка [actionLabel], ведущая ко входу. */
@Composable
fun SectionSignInRequired(
    message: String,
    actionLabel: String,
    onSignIn: () -> Unit,
) {
    // Arrangement.Center keeps the three children together in the vertical middle instead of
    // spreading them over the height.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Long messages wrap and stay centred line by line because of TextAlign.Center.
        Text(
            text = message,
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(16.dp))
        Button(onClick = onSignIn) {
            Text(actionLabel)
        }
    }
}

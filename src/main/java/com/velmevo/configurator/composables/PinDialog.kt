/*
 * Shows a modal PIN entry dialog while visible is true. The typed PIN is held in local remembered
 * state, masked on screen, and passed to onSubmit when the user confirms.
 */
package com.velmevo.configurator.composables

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation

import com.velmevo.configurator.R

private val pinLabelText = @Composable {
    Text(stringResource(R.string.ble_pin_label))
}

private val pinTitleText = @Composable {
    Text(stringResource(R.string.ble_pin_title))
}

/**
 * These are RowScope extensions because Button and TextButton lay out their content in a RowScope.
 */
private val confirmButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.ble_pin_confirm))
}

private val cancelButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.ble_pin_cancel))
}

@Composable
fun PinDialog(
    visible: Boolean,
    onSubmit: (pin: String) -> Unit,
    onDismiss: () -> Unit
) {
    // Returning early removes the dialog and its remembered pinText from composition, so a dialog
    // that is hidden and then shown again starts empty.
    if (!visible) return

    var pinText by remember { mutableStateOf("") }

    // Confirm clears pinText after handing it to onSubmit, so the field is empty if the parent
    // keeps the dialog visible. The dismiss paths leave pinText as it is.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = pinTitleText,
        confirmButton = {
            Button(
                onClick = {
                    onSubmit(pinText)
                    pinText = ""
                },
                content = confirmButtonText
            )
        },
        dismissButton = {
            TextButton(onClick = onDismiss, content = cancelButtonText)
        },
        text = {
            Column {
                // The masking changes only what is drawn, so pinText and the value sent to
                // onSubmit keep the real characters.
                OutlinedTextField(
                    value = pinText,
                    onValueChange = { pinText = it },
                    singleLine = true,
                    label = pinLabelText,
                    visualTransformation = PasswordVisualTransformation(),
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    )
}

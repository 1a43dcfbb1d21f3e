package com.velmevo.configurator.composables

import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.text.input.PasswordVisualTransformation

@Composable
fun PinDialog(
   visible: Boolean,
   onSubmit: (pin: String) -> Unit,
   onDismiss: () -> Unit
) {
   // Returning before remember drops the PIN state while hidden, so each reopening starts with an
   // empty field.
   if (!visible) return

   var pinText by remember { mutableStateOf("") }

   // OK submits whatever is typed, empty included, then clears the field in case the dialog stays
   // shown.
   AlertDialog(
      onDismissRequest = onDismiss,
      title = { Text("Введите PIN") },
      confirmButton = {
         Button(
            onClick = {
               onSubmit(pinText)
               pinText = ""
            }
         ) { Text("OK") }
      },
      dismissButton = {
         TextButton(onClick = onDismiss) { Text("Отмена") }
      },
      text = {
         Column {
            // The mask changes only the display; onSubmit receives the plain text.
            OutlinedTextField(
               value = pinText,
               onValueChange = { pinText = it },
               singleLine = true,
               label = { Text("PIN") },
               visualTransformation = PasswordVisualTransformation(),
               modifier = Modifier.fillMaxWidth()
            )
         }
      }
   )
}

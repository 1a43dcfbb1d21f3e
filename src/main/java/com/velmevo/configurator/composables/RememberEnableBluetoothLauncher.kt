/*
 * Starts an activity for a result and sends its result code to one of two callbacks; the returned
 * launcher is kept across recompositions. If no denial callback is passed, the default shows a
 * long warning toast, remembered for each context.
 */
package com.velmevo.configurator.composables

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.velmevo.configurator.R

/**
 * Remember зависит от context и колбеков, чтобы не пересоздаваться
 * при каждой рекомпозиции.
 */
@Composable
fun rememberEnableBluetoothLauncher(
   context: Context,
   onBluetoothEnabled: () -> Unit,
   onBluetoothDenied: () -> Unit = remember(context) {
      { Toast.makeText(context, R.string.bt_disabled_warning, Toast.LENGTH_LONG).show() }
   }
): ManagedActivityResultLauncher<Intent, ActivityResult> {
   val contract = ActivityResultContracts.StartActivityForResult()
   // Only RESULT_OK calls onBluetoothEnabled; RESULT_CANCELED or any other code calls
   // onBluetoothDenied. The lambda is rebuilt only when a callback changes.
   val onResult: (ActivityResult) -> Unit = remember(onBluetoothEnabled, onBluetoothDenied) {
      { res ->
         if (res.resultCode == Activity.RESULT_OK) onBluetoothEnabled() else onBluetoothDenied()
      }
   }
   return rememberLauncherForActivityResult(contract, onResult)
}

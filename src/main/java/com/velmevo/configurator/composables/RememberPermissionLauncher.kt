package com.velmevo.configurator.composables

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Лаунчер для запроса разрешений.
 * Колбэки remember, чтобы не создавались заново без необходимости.
 */
@Composable
fun rememberPermissionLauncher(
   onGranted: () -> Unit,
   onDenied: () -> Unit = {}
): ManagedActivityResultLauncher<Array<String>, Map<String, @JvmSuppressWildcards Boolean>> {
   val contract = ActivityResultContracts.RequestMultiplePermissions()
   // An empty result, such as an interrupted request, calls onDenied; one denied permission is
   // enough for onDenied.
   val onResult: (Map<String, Boolean>) -> Unit = remember(onGranted, onDenied) {
      { res ->
         if (res.isNotEmpty() && res.values.all { it }) onGranted() else onDenied()
      }
   }
   return rememberLauncherForActivityResult(contract, onResult)
}

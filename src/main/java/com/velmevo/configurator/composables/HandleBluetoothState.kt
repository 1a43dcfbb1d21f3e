/*
 * Picks the next step toward a Bluetooth scan, in order. Missing permissions are requested first,
 * then a disabled adapter gets the system enable prompt. Scanning starts only when permissions are
 * granted and the adapter is enabled.
 */
package com.velmevo.configurator.composables

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import com.velmevo.configurator.domain.models.BluetoothState
import com.velmevo.configurator.vms.BleScanViewModel

fun handleBluetoothState(
    btState: BluetoothState,
    vm: BleScanViewModel,
    permissions: Array<String>,
    permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>? = null,
    enableBluetoothLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>? = null
) {
    if (!vm.checkPermission(permissions)) {
        // A null launcher makes its branch do nothing, and states other than Disabled or Enabled
        // take no action.
        permissionLauncher?.launch(permissions)
    } else if (btState == BluetoothState.Disabled) {
        enableBluetoothLauncher?.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
    } else if (btState == BluetoothState.Enabled) {
        vm.startScan()
    }
}

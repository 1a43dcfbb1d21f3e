/*
 * Shows nearby BLE devices from a scan view model, filtered by a search query, and starts a BLE
 * connection when a row is tapped. Scan UI state and Bluetooth state are collected as Compose
 * state. Each time the Bluetooth state changes, a launched effect passes it to
 * handleBluetoothState along with the permission and enable-Bluetooth launchers. Pull-to-refresh
 * and the labelled refreshAction modifier restart the scan only while every scan permission is
 * granted and no scan is running. When nothing matches, a private empty-state composable picks
 * between a permission prompt, a no-match message, a scanning indicator and a no-devices message.
 */
package com.velmevo.configurator.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.velmevo.configurator.R
import com.velmevo.configurator.composables.BleDeviceItem
import com.velmevo.configurator.composables.handleBluetoothState
import com.velmevo.configurator.composables.rememberEnableBluetoothLauncher
import com.velmevo.configurator.composables.rememberPermissionLauncher
import com.velmevo.configurator.domain.model.connection.ConnectionRequest
import com.velmevo.configurator.domain.model.device.matchesDeviceSearch
import com.velmevo.configurator.permissions.BluetoothPermissions
import com.velmevo.configurator.ui.ext.isPermissionGranted
import com.velmevo.configurator.ui.ext.openAppSettings
import com.velmevo.configurator.ui.ext.refreshAction
import com.velmevo.configurator.vms.BleScanViewModel
import com.velmevo.configurator.vms.ConnectionViewModel

@Composable
fun BluetoothScreen(
    padding: PaddingValues,
    vm: BleScanViewModel,
    connVm: ConnectionViewModel,
    query: String = "",
) {
    val ui by vm.uiState.collectAsState()
    val btState by vm.bluetoothState.collectAsState()
    val connState by connVm.state.collectAsState()
    val context = LocalContext.current
    var pendingMac by remember { mutableStateOf<String?>(null) }

    var startScanRequest by remember { mutableStateOf(false) }
    var startScanPending by remember { mutableStateOf(false) }

    val bluetoothPermissions =
        remember { BluetoothPermissions.scanPermissions }
    var permissionRefused by remember { mutableStateOf(false) }
    // This is not remembered, so it is recomputed on every recomposition and picks up permissions
    // granted outside the launcher, such as in system settings, once the screen recomposes.
    val hasBluetoothPermission =
        bluetoothPermissions.all { permission -> context.isPermissionGranted(permission) }
    // Keyed on vm, so the enable-Bluetooth launcher gets the same lambda instance until the view
    // model changes.
    val triggerScan = remember(vm) { { vm.startScan() } }
    val enableBtLauncher = rememberEnableBluetoothLauncher(context, triggerScan)
    // On grant, the refusal flag is cleared and handleBluetoothState runs again with the latest
    // btState, this time without a permission launcher. On denial, the flag switches the empty
    // state from asking again to opening app settings. The flag lives only in remember, so it
    // resets when the screen leaves composition.
    val permissionLauncher = rememberPermissionLauncher(
        onGranted = {
            permissionRefused = false
            handleBluetoothState(btState, vm, bluetoothPermissions, enableBluetoothLauncher = enableBtLauncher)
        },
        onDenied = { permissionRefused = true }
    )

    // Keyed on btState, so this runs on first composition and again on each state change, and it
    // cancels any run still in progress.
    LaunchedEffect(btState) {
        handleBluetoothState(btState, vm, bluetoothPermissions, permissionLauncher, enableBtLauncher)
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(padding)
    ) {
        // The refresh indicator follows ui.isScanning. The onRefresh guard repeats the enabled
        // condition of refreshAction, so a pull during a scan or without permission does nothing.
        PullToRefreshBox(
            isRefreshing = ui.isScanning,
            onRefresh = { if (hasBluetoothPermission && !ui.isScanning) vm.startScan() },
            modifier = Modifier
                .fillMaxSize()
                .refreshAction(
                    label = stringResource(R.string.ble_rescan),
                    enabled = hasBluetoothPermission && !ui.isScanning,
                    onRefresh = { vm.startScan() }
                )
        ) {
            // The filter runs on every recomposition. matchesDeviceSearch compares the query
            // against the name, IMEI and device id, so a hit on any one of them keeps the device.
            val filteredDevices = ui.devices.filter { device ->
                matchesDeviceSearch(query, device.name, device.imei, device.deviceId)
            }

            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // The empty state is an item inside the lazy list. fillParentMaxSize makes it fill
                // the visible viewport, so its centred content sits in the middle of the screen.
                if (filteredDevices.isEmpty()) {
                    item {
                        Box(Modifier.fillParentMaxSize()) {
                            NearbyEmptyState(
                                isScanning = ui.isScanning,
                                isFiltered = query.isNotBlank(),
                                hasPermission = hasBluetoothPermission,
                                permissionRefused = permissionRefused,
                                onRequestPermission = { permissionLauncher.launch(bluetoothPermissions) },
                                onOpenSettings = { context.openAppSettings() }
                            )
                        }
                    }
                }
                // The items have no keys, so rows are identified by position. Each tap sends the
                // device id and name as a BLE connection request, and a divider follows every row,
                // including the last.
                items(filteredDevices) { device ->
                    BleDeviceItem(device) {
                        connVm.connect(ConnectionRequest.Ble(device.deviceId, device.name))
                    }
                    HorizontalDivider()
                }
            }
        }
    }
}

/**
 * Only shown when the filtered list is empty. It reports state and forwards the two button
 * callbacks, and it holds no state of its own.
 */
@Composable
private fun NearbyEmptyState(
    isScanning: Boolean,
    isFiltered: Boolean,
    hasPermission: Boolean,
    permissionRefused: Boolean,
    onRequestPermission: () -> Unit,
    onOpenSettings: () -> Unit
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The branch order sets priority. With permissions granted, a scan running and the query
        // "abc" matching nothing, isFiltered wins and the no-match text appears instead of the
        // spinner.
        when {
            !hasPermission -> {
                Text(
                    stringResource(R.string.ble_permission_required),
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(16.dp))
                // After a denial, the launcher may not show the system dialog again, so the button
                // sends the user to app settings instead.
                if (permissionRefused) {
                    Button(onClick = onOpenSettings) {
                        Text(stringResource(R.string.open_settings))
                    }
                } else {
                    Button(onClick = onRequestPermission) {
                        Text(stringResource(R.string.request_permission))
                    }
                }
            }

            isFiltered -> Text(
                stringResource(R.string.dm_empty),
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center
            )

            isScanning -> {
                CircularProgressIndicator()
                Spacer(Modifier.height(16.dp))
                Text(
                    stringResource(R.string.ble_searching),
                    style = MaterialTheme.typography.bodyMedium
                )
            }

            else -> Text(
                stringResource(R.string.no_ble_devices),
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center
            )
        }
    }
}

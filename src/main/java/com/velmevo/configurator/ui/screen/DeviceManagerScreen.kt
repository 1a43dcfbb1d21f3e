/*
 * Lays out one column of connection sources: the last used device when one is known, the attached
 * USB devices, the TCP bridge, the Bluetooth scan list and the remote fleet. Device lists come
 * from the two view models as lifecycle-aware state, and each tap becomes a call to connVm.connect
 * with a request for that transport. The screen does not leave on the tap itself; it calls
 * onConnected each time connVm emits on navigationEvent, which it collects while it is composed.
 * The Bluetooth list and the remote fleet section split the leftover height equally through
 * weight.
 */
package com.velmevo.configurator.ui.screen

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lan
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.velmevo.configurator.BuildConfig
import com.velmevo.configurator.R
import com.velmevo.configurator.composables.LastDeviceBar
import com.velmevo.configurator.domain.model.connection.ConnectionRequest
import com.velmevo.configurator.domain.model.device.lastDeviceRequest
import com.velmevo.configurator.domain.models.ConnectionType
import com.velmevo.configurator.screens.BluetoothScreen
import com.velmevo.configurator.ui.component.IconRow
import com.velmevo.configurator.ui.component.UsbDeviceItem
import com.velmevo.configurator.vms.BleScanViewModel
import com.velmevo.configurator.vms.ConnectionViewModel

/**
 * Device manager: the last device, USB devices, the TCP bridge, nearby Bluetooth devices and the
 * remote fleet. Every connection goes through [connVm]; a successful one calls [onConnected].
 */
@Composable
fun DeviceManagerScreen(
    padding: PaddingValues,
    bleVm: BleScanViewModel,
    connVm: ConnectionViewModel,
    onConnected: () -> Unit,
    onSignIn: () -> Unit,
) {
    // Each flow is collected only while the lifecycle is at least STARTED, so the lists pick up
    // the current values again when the screen comes back.
    val lastDevice by connVm.lastDevice.collectAsStateWithLifecycle()
    val usbDevices by connVm.usbDevices.collectAsStateWithLifecycle()
    val scan by bleVm.uiState.collectAsStateWithLifecycle()
    // Lets the long-running collector below call the latest onConnected passed in without
    // restarting the effect when the caller hands over a new lambda.
    val currentOnConnected by rememberUpdatedState(onConnected)

    // navigationEvent has no replay, so it is collected for as long as the screen is shown.
    LaunchedEffect(connVm) {
        // Every emission calls onConnected once; the effect restarts only when a different connVm
        // is passed.
        connVm.navigationEvent.collect { currentOnConnected() }
    }

    Column(modifier = Modifier.fillMaxSize().padding(padding)) {
        // When lastDevice is null the whole block, title included, is skipped.
        lastDevice?.let { last ->
            // Only a BLE device can be "in range"; it is matched by address among the scan results.
            val inRange = scan.devices
                .takeIf { last.type == ConnectionType.BLE }
                ?.firstOrNull { it.deviceId == last.deviceId }
            // inRange is null both for a last device that is not BLE and for a BLE one missing
            // from the current scan; the same value goes to the bar and to lastDeviceRequest.
            SectionTitle(stringResource(R.string.dm_last_device))
            LastDeviceBar(
                last = last,
                inRange = inRange,
                request = lastDeviceRequest(last, inRange),
                onConnect = connVm::connect,
            )
        }

        SectionTitle(stringResource(R.string.status_transport_usb))
        // With no USB device listed, a hint text takes the place of the list.
        if (usbDevices.isEmpty()) {
            Text(
                stringResource(R.string.dm_usb_empty),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            )
        } else {
            // Each device gets its own row and divider, but every row sends the same
            // ConnectionRequest.Usb whichever one is tapped.
            usbDevices.forEach { device ->
                // The USB transport opens the attached device itself; the request carries no id.
                UsbDeviceItem(device) { connVm.connect(ConnectionRequest.Usb) }
                HorizontalDivider()
            }
        }

        SectionTitle(stringResource(R.string.status_transport_tcp))
        // The request is built with no arguments, so it carries only what Tcp's defaults give.
        TcpBridgeItem(onClick = { connVm.connect(ConnectionRequest.Tcp()) })

        // The two lists scroll on their own, so each gets half of the remaining height.
        SectionTitle(stringResource(R.string.status_transport_ble))
        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            // Zero padding, because the outer Column has already applied the screen padding.
            BluetoothScreen(PaddingValues(0.dp), bleVm, connVm)
        }

        SectionTitle(stringResource(R.string.status_transport_remote))
        // The second weight(1f) is passed in as the modifier, so this section gets the other half
        // of the leftover height.
        RemoteFleetSection(
            connVm = connVm,
            onSignIn = onSignIn,
            modifier = Modifier.weight(1f).fillMaxWidth(),
        )
    }
}

@Composable
private fun SectionTitle(text: String) {
    // Shared heading style; the bottom padding is smaller than the top so each title sits close to
    // the section it names.
    Text(
        text,
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 4.dp),
    )
}

/** The serial↔TCP bridge at the configured address ([BuildConfig.TCP_BRIDGE_HOST]). */
@Composable
private fun TcpBridgeItem(onClick: () -> Unit) {
    // The address line is filled from the two BuildConfig values; the divider after the row
    // matches the one under each USB row.
    IconRow(Icons.Default.Lan, MaterialTheme.colorScheme.primary, onClick) {
        Column {
            Text(stringResource(R.string.dm_tcp_bridge), style = MaterialTheme.typography.bodyLarge)
            Text(
                stringResource(
                    R.string.dm_tcp_bridge_address,
                    BuildConfig.TCP_BRIDGE_HOST,
                    BuildConfig.TCP_BRIDGE_PORT,
                ),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
    HorizontalDivider()
}

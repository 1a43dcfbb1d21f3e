/*
 * Shows a modal bottom sheet for one remote device, built only from RemoteDeviceUiState. It has a
 * title, a subtitle of identifiers, a connect button and a rename row. The sheet keeps no state of
 * its own: every edit and action goes out through the callbacks, and the text field and error
 * change only when the caller passes in updated state. Nothing is drawn while the state holds no
 * device.
 */
package com.velmevo.configurator.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.velmevo.configurator.R
import com.velmevo.configurator.domain.model.remote.RemoteDevice
import com.velmevo.configurator.ui.theme.deviceNameFontFamily
import com.velmevo.configurator.vms.RemoteDeviceUiState

@Composable
fun RemoteDeviceSheet(
    state: RemoteDeviceUiState,
    onDismiss: () -> Unit,
    onConnect: (String) -> Unit,
    onEditName: (String) -> Unit,
    onRename: () -> Unit,
) {
    // With a null device the composable returns before ModalBottomSheet, so clearing the device in
    // state removes the whole sheet.
    val device = state.device ?: return
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A null or blank name falls back to the IMEI, so a name of "  " shows the IMEI as the
            // title.
            Text(
                text = device.name?.takeIf { it.isNotBlank() } ?: device.imei,
                style = MaterialTheme.typography.titleLarge,
                fontFamily = deviceNameFontFamily,
            )
            // listOfNotNull drops absent parts so no empty separators appear; with only imei and
            // groupPath set, the result is "imei · groupPath". The firmware string resource is
            // formatted only when softVersion is present.
            val subtitle = listOfNotNull(
                device.imei,
                device.marketingName,
                device.softVersion?.let { stringResource(R.string.status_firmware, it) },
                device.groupPath,
            ).joinToString(" · ")
            Text(
                text = subtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium,
            )

            Spacer(Modifier.height(16.dp))

            // The device is identified to the caller by its IMEI, and the button is disabled while
            // offline.
            Button(
                onClick = { onConnect(device.imei) },
                enabled = device.isOnline,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The label switches to the offline text so a disabled button still shows why it
                // cannot be used.
                Text(stringResource(if (device.isOnline) R.string.dm_connect else R.string.dm_offline))
            }

            Spacer(Modifier.height(20.dp))
            RenameField(state, onEditName, onRename)
            // The spacer and error text appear only while state.error is non-null.
            state.error?.let {
                Spacer(Modifier.height(12.dp))
                Text(
                    text = it,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * The field shows state.name and forwards each keystroke to onEditName, so typed text appears only
 * after the caller updates state; onRename takes no argument.
 */
@Composable
private fun RenameField(
    state: RemoteDeviceUiState,
    onEditName: (String) -> Unit,
    onRename: () -> Unit,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        OutlinedTextField(
            value = state.name,
            onValueChange = onEditName,
            singleLine = true,
            label = { Text(stringResource(R.string.dm_name)) },
            modifier = Modifier.weight(1f),
        )
        Spacer(Modifier.padding(4.dp))
        // Renaming is offered only when the trimmed input differs from the current device name
        val changed = !state.renaming && state.name.trim() != state.device?.name.orEmpty()
        // The button stays disabled while state.renaming is true. A null device name compares as
        // empty, so blank input for an unnamed device keeps it off. For example, "Truck " against
        // "Truck" trims to equal and also leaves it disabled.
        TextButton(onClick = onRename, enabled = changed) { Text(stringResource(R.string.dm_rename)) }
    }
}

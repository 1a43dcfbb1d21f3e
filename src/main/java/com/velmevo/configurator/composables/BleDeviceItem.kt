/*
 * Draws one nearby Bluetooth device as a clickable icon row. A text column takes the width left
 * over, then comes a fixed gap, then an availability label. The column shows the device's
 * identity, at most one secondary line that never repeats it, and the battery level.
 */
package com.velmevo.configurator.composables

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.velmevo.configurator.R
import com.velmevo.configurator.domain.models.BleDevice
import com.velmevo.configurator.domain.models.identity
import com.velmevo.configurator.ui.component.IconRow
import com.velmevo.configurator.ui.theme.deviceNameFontFamily
import com.velmevo.configurator.ui.theme.statusColors

/**
 * A row of the nearby list: the device's identity (IMEI, else name, else address), its address,
 * battery level and whether it reports itself available.
 */
@Composable
fun BleDeviceItem(
    device: BleDevice,
    onClick: () -> Unit
) {
    IconRow(Icons.Default.Bluetooth, MaterialTheme.colorScheme.primary, onClick) {
        // weight(1f) gives the column whatever width the trailing label leaves, so a long identity
        // is cut with an ellipsis instead of pushing the label out of the row.
        Column(modifier = Modifier.weight(1f)) {
            // The identity is computed once and used twice: as the title, and to filter out a
            // secondary line that would only repeat it.
            val identity = device.identity()
            Text(
                text = identity,
                fontFamily = deviceNameFontFamily,
                style = MaterialTheme.typography.bodyLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // Under the identity: the name if it differs from it, else the address if that differs.
            val secondary = device.name?.takeIf { it.isNotBlank() && it != identity }
                ?: device.deviceId.takeIf { it != identity }
            // If the name is null or blank, and the address equals the identity, both candidates
            // drop out and the row shows only one text line above the battery.
            if (secondary != null) {
                Text(
                    text = secondary,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // The battery level is passed on as it is, including null when the advertisement
            // carried no extended data.
            BatteryLevel(device.batteryLevel)
        }
        // The fixed 8 dp gap keeps the status label apart from the text column, even when the
        // column's text is cut off.
        Spacer(Modifier.width(8.dp))
        // The label is a single line. It uses the success colour while the device reports itself
        // available and the muted on-surface colour otherwise.
        Text(
            text = stringResource(if (device.isAvailable) R.string.ble_available else R.string.ble_unavailable),
            color = if (device.isAvailable) MaterialTheme.statusColors.success else MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

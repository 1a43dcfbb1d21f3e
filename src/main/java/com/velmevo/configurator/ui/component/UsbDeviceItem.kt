/*
 * Renders one row of a USB device list: an icon beside a column holding the device name and, for
 * bootloader devices, a small label under it. Whether the device is in bootloader mode decides
 * both whether the row reacts to taps and whether that label shows.
 */
package com.velmevo.configurator.ui.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Usb
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.velmevo.configurator.R
import com.velmevo.configurator.domain.model.device.LocalUsbDevice
import com.velmevo.configurator.ui.theme.deviceNameFontFamily

/**
 * The caller supplies the action for a tap, and it runs only for devices not in bootloader mode.
 */
@Composable
fun UsbDeviceItem(
    device: LocalUsbDevice,
    onClick: () -> Unit
) {
    // The whole padded row is the tap target, and passing enabled false for a bootloader device
    // turns off both the click and its ripple.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = !device.isBootloader, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon has no content description, so screen readers announce the device name text
        // instead.
        Icon(
            imageVector = Icons.Default.Usb,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary
        )
        Spacer(Modifier.width(12.dp));
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = device.name,
                fontFamily = deviceNameFontFamily,
                style = MaterialTheme.typography.bodyLarge
            )
            // This label explains why a bootloader row does nothing when tapped, matching the
            // disabled click above.
            if (device.isBootloader) {
                Text(
                    text = stringResource(R.string.usb_device_bootloader),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall
                )
            }
        }
    }
}

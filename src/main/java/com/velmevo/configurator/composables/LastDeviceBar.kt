/*
 * Renders a full-width row for the most recently used device, followed by a divider. The name
 * shown is the in-range scan result's name when it is non-blank, otherwise the stored device id.
 * Whether a connection request is passed decides the row's state. With a request, the row is
 * clickable, fully opaque and labelled available in the success color. Without one, it is dimmed,
 * not clickable and labelled unavailable. The leading icon is chosen from the stored connection
 * type.
 */
package com.velmevo.configurator.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.velmevo.configurator.R
import com.velmevo.configurator.domain.model.connection.ConnectionRequest
import com.velmevo.configurator.domain.model.device.LastDevice
import com.velmevo.configurator.domain.models.BleDevice
import com.velmevo.configurator.domain.models.ConnectionType
import com.velmevo.configurator.ui.theme.statusColors

@Composable
fun LastDeviceBar(
    last: LastDevice,
    inRange: BleDevice?,
    request: ConnectionRequest?,
    onConnect: (request: ConnectionRequest) -> Unit
) {
    // A blank scanned name, such as "  ", is treated like a missing scan result, so the title
    // falls back to the device id instead of showing empty.
    val name = inRange?.name
        ?.takeIf { it.isNotBlank() }
        ?: last.deviceId
    Row(
        verticalAlignment   = Alignment.CenterVertically,
        modifier            = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .then(
                if (request != null)
                    Modifier.clickable { onConnect(request) }
                else
                    Modifier
            )
            .alpha(if (request != null) 1f else 0.6f)
            .padding(horizontal = 16.dp, vertical = 12.dp)
    ) {
        Icon(
            imageVector = icon(last.type),
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary
        )
        Spacer(Modifier.width(12.dp))
        Text(
            name,
            style = MaterialTheme.typography.bodyLarge,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.weight(1f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = stringResource(
                if (request != null)
                    R.string.ble_available
                else
                    R.string.ble_unavailable
            ),
            color = if (request != null)
                MaterialTheme.statusColors.success
            else
                MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall
        )
    }

    HorizontalDivider()
}

/**
 * Only REMOTE maps to the cloud icon; every other connection type falls back to the Bluetooth
 * icon.
 */
private fun icon(type: ConnectionType): ImageVector = when (type) {
    ConnectionType.REMOTE -> Icons.Default.Cloud
    else -> Icons.Default.Bluetooth
}

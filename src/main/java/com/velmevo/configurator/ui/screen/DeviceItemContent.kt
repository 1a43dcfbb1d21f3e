/*
 * Draws one lazy-list entry for an index: the device's row, which passes that whole device to
 * onOpenDevice when tapped, followed by a divider.
 */
package com.velmevo.configurator.ui.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import com.velmevo.configurator.domain.model.remote.RemoteDevice

class DeviceItemContent(
    private val items: List<*>,
    private val onOpenDevice: (RemoteDevice) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The cast throws if the item at this index is not a RemoteDevice.
        val device = items[index] as RemoteDevice
        DeviceRow(device = device, onClick = { onOpenDevice(device) })
        HorizontalDivider()
    }
}

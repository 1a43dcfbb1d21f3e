/*
 * Turns USB attach and detach broadcasts into a true or false callback, limited to devices that
 * the shared filter allows.
 */
package com.velmevo.configurator.data.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import androidx.core.content.IntentCompat
import com.velmevo.configurator.data.localRepository.DeviceFilterRepository

/**
 * Сообщает о подключении (true) и отключении (false) USB-устройства, которое проходит [deviceFilter].
 * События остальных устройств игнорируются.
 */
class UsbReceiver(
    private val deviceFilter: DeviceFilterRepository,
    private val onStateChanged: (isAttached: Boolean) -> Unit
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val attached = when (intent.action) {
            UsbManager.ACTION_USB_DEVICE_ATTACHED -> true
            UsbManager.ACTION_USB_DEVICE_DETACHED -> false
            else -> return
        }
        // IntentCompat reads the typed parcelable on all API levels. An intent without a device is
        // dropped.
        val device = IntentCompat.getParcelableExtra(intent, UsbManager.EXTRA_DEVICE, UsbDevice::class.java)
            ?: return
        // The filter is checked for detach too, so the callback sees only the devices it could
        // have seen attached.
        if (deviceFilter.isDeviceAllowed(device)) onStateChanged(attached)
    }
}

/*
 * Decides for each UsbDevice whether it is allowed, as a plain Boolean.
 */
package com.velmevo.configurator.data.localRepository

import android.hardware.usb.UsbDevice

interface DeviceFilterRepository {
    fun isDeviceAllowed(device: UsbDevice): Boolean
}

package com.velmevo.configurator.domain.port.device

import com.velmevo.configurator.domain.model.device.LocalUsbDevice
import kotlinx.coroutines.flow.Flow

/**
 * Domain port — наблюдает за подключёнными USB-устройствами.
 */
interface UsbDevices {
    /**
     * Each emission carries a whole list of devices, which may be empty.
     */
    fun observe(): Flow<List<LocalUsbDevice>>
}

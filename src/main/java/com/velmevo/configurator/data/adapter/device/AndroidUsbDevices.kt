package com.velmevo.configurator.data.adapter.device

import android.content.Context
import android.hardware.usb.UsbManager

import com.velmevo.configurator.data.localRepository.DeviceFilterRepository
import com.velmevo.configurator.domain.model.device.LocalUsbDevice
import com.velmevo.configurator.domain.port.device.UsbDevices
import com.velmevo.configurator.domain.repository.receivers.UsbMonitorRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Адаптер driven-порта [UsbDevices] «Железо и данные». Перечисляет USB-устройства через [UsbManager]
 * (Android USB-Host) и применяет [DeviceFilterRepository] — чужие периферийки не засоряют список.
 *
 * Список обновляется реактивно по `UsbMonitorRepository.usbState`, перечисление USB НЕ опрашивается;
 * на наблюдение — холодный [Flow].
 */
class AndroidUsbDevices(
    private val context: Context,
    private val deviceFilter: DeviceFilterRepository,
    private val monitor: UsbMonitorRepository,
) : UsbDevices {

    private val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager

    /**
     * Each usbState emission triggers a fresh enumeration and the emitted value itself is ignored.
     * The list is whatever UsbManager reports at that moment.
     */
    override fun observe(): Flow<List<LocalUsbDevice>> = monitor.usbState.map { current() }

    private fun current(): List<LocalUsbDevice> =
        usbManager.deviceList.values
            .filter { deviceFilter.isDeviceAllowed(it) }
            .map {
                // The name falls back from productName to manufacturerName to FALLBACK_NAME.
                // isBootloader is decided by product ID alone, without checking the vendor ID.
                LocalUsbDevice(
                    id              = it.deviceName,
                    name            = it.productName ?: it.manufacturerName ?: FALLBACK_NAME,
                    isBootloader    = it.productId == BOOTLOADER_PRODUCT_ID,
                )
            }
            .sortedBy { it.id } // стабильный порядок (иначе на устройстве может плавать)

    private companion object {
        /** Product ID устройства в режиме загрузчика. */
        const val BOOTLOADER_PRODUCT_ID = 5894
        /** Резерв имени, когда устройство не отдаёт ни productName, ни manufacturerName. */
        const val FALLBACK_NAME = "Прибор на USB"
    }
}

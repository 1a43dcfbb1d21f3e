package com.velmevo.configurator.data.repositoryImpl.receivers

import android.content.Context
import android.hardware.usb.UsbDevice
import android.util.Log
import com.velmevo.configurator.data.localRepository.DeviceFilterRepository
import com.velmevo.configurator.data.models.MyUsbDevice
import org.xmlpull.v1.XmlPullParser

class DeviceFilterImpl(
    private val context: Context
) : DeviceFilterRepository {

    /**
     * Parsed only once, on the first isDeviceAllowed call, and then reused.
     */
    private val allowedDevices by lazy { loadUsbDeviceFilter() }

    /**
     * Проверяет, разрешено ли устройство к подключению.
     *
     * Сравнивает VID (vendor ID) и PID (product ID) переданного [device]
     * с лениво загружаемым списком [allowedDevices].
     *
     * @param device [UsbDevice] — устройство, подключаемое через USB.
     * @return `true`, если устройство совпадает с одним из элементов фильтра, иначе `false`.
     */
    override fun isDeviceAllowed(device: UsbDevice): Boolean {
        return allowedDevices.any {
            it.vendorId == device.vendorId && it.productId == device.productId
        }
    }

    /**
     * Загружает список разрешённых USB-устройств из `xml/device_filter.xml`.
     *
     * Парсит записи `<usb-device>` и извлекает значения атрибутов:
     * - `vendor-id`
     * - `product-id`
     *
     * Если оба значения корректные, создаётся [MyUsbDevice] и добавляется в список.
     *
     * @return [List] объектов [MyUsbDevice], представляющих разрешённые устройства.
     */
    private fun loadUsbDeviceFilter(): List<MyUsbDevice> {
        val devices = mutableListOf<MyUsbDevice>()
        // The resource is looked up by name. If it is absent, getIdentifier returns 0 and getXml
        // throws outside the try below, so the error reaches the caller.
        val resId = context.resources.getIdentifier("device_filter", "xml", context.packageName)
        val parser = context.resources.getXml(resId)

        try {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.name == "usb-device") {
                    // toIntOrNull reads decimal only, so a hex value such as "0x1234" is treated
                    // like a missing one. -1 marks that case.
                    val vendorId = parser.getAttributeValue(null, "vendor-id")?.toIntOrNull() ?: -1
                    val productId = parser.getAttributeValue(null, "product-id")?.toIntOrNull() ?: -1
                    if (vendorId != -1 && productId != -1) {
                        devices.add(MyUsbDevice(vendorId, productId))
                    }
                }
            }
        } catch (e: Exception) {
            // A parse error stops reading but keeps the devices collected so far. An empty list
            // denies every device.
            Log.e("UsbReceiver", "Error parsing device_filter.xml", e)
        } finally {
            parser.close()
        }

        return devices
    }
}

/*
 * Opens a USB link to a device that has switched into bootloader mode. It polls the USB device
 * list for the bootloader vendor and product IDs, makes sure access permission is granted, then
 * builds a UsbTransportImpl and connects it. Only one transport is held at a time. open closes any
 * previous transport first and closes again on any failure, so a failed open leaves nothing
 * behind.
 */
package com.velmevo.configurator.data.adapter.firmware

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import com.velmevo.configurator.data.adapter.transport.usb.UsbTransportImpl
import com.velmevo.configurator.data.adapter.transport.usb.ensureUsbPermission
import com.velmevo.configurator.domain.model.connection.ConnectionRequest
import com.velmevo.configurator.domain.models.transport.TransportState
import com.velmevo.configurator.domain.port.firmware.BootloaderChannel
import com.velmevo.configurator.domain.repository.LoggerRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Канал загрузчика через USB — вендор `0xC251`, продукт `0x1706`.
 *
 * Тонкая обёртка над [UsbTransportImpl]: [incoming] отдаёт `transport.dataFlow` без изменений.
 */
class UsbBootloaderChannel(
    private val context: Context,
    private val log: LoggerRepository,
    private val canAskPermission: () -> Boolean,
) : BootloaderChannel {

    private val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
    private var transport: UsbTransportImpl? = null

    override val incoming: Flow<ByteArray>
        get() = transport?.dataFlow ?: emptyFlow()

    /**
     * With no transport the state is null, which matches neither value, so this reports false
     * rather than true.
     */
    override val isDisconnected: Boolean
        get() = transport?.state?.value.let { it == TransportState.DISCONNECTED || it == TransportState.ERROR }

    override suspend fun open(timeoutMs: Long): Result<Unit> = withContext(Dispatchers.IO) {
        // Errors from error, check or connect become a failed Result, and onFailure then releases
        // any half-opened transport.
        runCatching {
            // Dropping the previous transport first keeps a repeated open from leaving an old port
            // connected.
            close()
            // The message uses integer seconds, so a timeout of 1500 ms shows as 1.
            val device = awaitDevice(timeoutMs) ?: error(
                "прибор не перешёл в режим загрузчика за ${timeoutMs / 1000} с",
            )
            log.d(TAG, "загрузчик найден: ${device.deviceName}")
            check(ensureUsbPermission(context, usbManager, device, canAskPermission)) {
                "нет разрешения на доступ к прибору в режиме загрузчика"
            }
            val t = UsbTransportImpl(context, canAskPermission)
            transport = t
            t.connect(ConnectionRequest.Usb)
            // The state is read straight after connect, and anything but CONNECTED fails the open.
            check(transport?.state?.value == TransportState.CONNECTED) {
                "порт загрузчика не открылся"
            }
        }.onFailure { close() }
    }

    override suspend fun send(data: ByteArray) {
        transport?.send(data) ?: error("канал загрузчика закрыт")
    }

    override suspend fun close() {
        val t = transport ?: run {
            transport = null
            return
        }
        // Each step is wrapped separately, so a throwing disconnect still reaches dispose and the
        // field reset.
        runCatching { t.disconnect() }
        runCatching { t.dispose() }
        transport = null
    }

    /** Ждёт появления устройства с [VENDOR_ID]:[BOOTLOADER_PRODUCT_ID] не дольше [timeoutMs]. */
    private suspend fun awaitDevice(timeoutMs: Long): UsbDevice? {
        // With a 500 ms poll and a 10000 ms timeout, the list is checked about 20 times before
        // null is returned.
        return withTimeoutOrNull(timeoutMs) {
            var device: UsbDevice? = null
            while (device == null) {
                device = usbManager.deviceList.values.firstOrNull {
                    it.vendorId == VENDOR_ID && it.productId == BOOTLOADER_PRODUCT_ID
                }
                if (device == null) delay(POLL_INTERVAL_MS)
            }
            device
        }
    }

    private companion object {
        const val TAG = "UsbBootloaderChannel"
        const val POLL_INTERVAL_MS = 500L
        const val VENDOR_ID = 0xC251
        const val BOOTLOADER_PRODUCT_ID = 0x1706
    }
}

// Stand-in for a Velmevo device, used by tests and the start command: its BLE side under Robolectric.
package com.velmevo.configurator.standin

import com.velmevo.configurator.standin.shared.DeviceStandIn
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.SystemClock
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothGatt
import org.robolectric.shadows.ShadowBluetoothLeScanner

/**
 * Puts a [DeviceStandIn] on Robolectric's Bluetooth stack, with Robolectric's own shadows only.
 * Creating it enables the adapter and hooks `connectGatt` of [address]: the GATT then offers the
 * SPS service (TX notify with its CCCD, RX write), connects, takes the MTU asked for, and every
 * RX write goes to the device; its replies come back as TX notifications
 * (`onCharacteristicChanged`). [advertise] / [startAdvertising] hand scan results with the
 * device's advertisement to the scans that are running.
 */
class BleStandIn(
    context: Context,
    val device: DeviceStandIn,
    val address: String = "C4:64:E3:5A:00:01",
    val name: String = "Velmevo",
) : AutoCloseable {
    var rssi = -60
    /** The advertised status byte. */
    var status = 0
    /** When false the device is out of reach: it does not advertise and connecting fails with GATT status 133. */
    @Volatile var inRange = true

    private val executor = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "device-stand-in-ble").apply { isDaemon = true }
    }
    private val adapter: BluetoothAdapter = requireNotNull(context.getSystemService(BluetoothManager::class.java)).adapter
    val remoteDevice: BluetoothDevice
    @Volatile private var link: Link? = null
    private var advertising: ScheduledFuture<*>? = null

    val isConnected: Boolean get() = link != null

    init {
        Shadow.extract<ShadowBluetoothAdapter>(adapter).setEnabled(true)
        remoteDevice = adapter.getRemoteDevice(address)
        val shadowDevice = Shadow.extract<ShadowBluetoothDevice>(remoteDevice)
        shadowDevice.setName(name)
        shadowDevice.setGattConnectionInterceptor { gatt -> onNewGatt(gatt) }
    }

    /** One advertisement to every running scan. */
    fun advertise() {
        if (!inRange || device.mode != DeviceStandIn.Mode.NORMAL) return
        val scanner = adapter.bluetoothLeScanner ?: return
        val result = ScanResult(remoteDevice, ScanRecord.parseFromBytes(advertisement()), rssi, SystemClock.elapsedRealtimeNanos())
        Shadow.extract<ShadowBluetoothLeScanner>(scanner).scanCallbacks.forEach {
            it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result)
        }
    }

    fun startAdvertising(intervalMs: Long = 1_000) {
        stopAdvertising()
        advertising = executor.scheduleAtFixedRate(::advertise, 0, intervalMs, TimeUnit.MILLISECONDS)
    }

    fun stopAdvertising() {
        advertising?.cancel(false)
        advertising = null
    }

    /** The device drops the link, as on a lost connection. */
    fun dropLink() {
        link?.let { executor.execute { it.drop() } }
    }

    override fun close() {
        stopAdvertising()
        link?.end()
        Shadow.extract<ShadowBluetoothDevice>(remoteDevice).setGattConnectionInterceptor(null)
        executor.shutdownNow()
    }

    /**
     * Flags 06; 16-bit service A441; the name; manufacturer data of company FFFF: available flag
     * (1 while no one is connected), status, battery %, temperature, IMEI in 8 BCD bytes.
     */
    private fun advertisement(): ByteArray {
        val out = ByteArrayOutputStream()
        fun field(type: Int, data: ByteArray) {
            out.write(data.size + 1)
            out.write(type)
            out.write(data)
        }
        field(0x01, byteArrayOf(0x06))
        field(0x03, byteArrayOf(0x41, 0xA4.toByte()))
        field(0x09, name.toByteArray(Charsets.UTF_8))
        val digits = synchronized(device) {
            byteArrayOf(
                0xFF.toByte(), 0xFF.toByte(),
                (if (link == null) 1 else 0).toByte(),
                status.toByte(),
                device.batteryPercent.coerceIn(0, 100).toByte(),
                device.temperature.toByte(),
            ) to device.imei.filter { it.isDigit() }.take(16).padEnd(16, 'F')
        }
        val bcd = ByteArray(8) { i -> ((digits.second[2 * i].digitToInt(16) shl 4) or digits.second[2 * i + 1].digitToInt(16)).toByte() }
        field(0xFF, digits.first + bcd)
        return out.toByteArray()
    }

    private fun onNewGatt(gatt: BluetoothGatt) {
        val shadowGatt = Shadow.extract<ShadowBluetoothGatt>(gatt)
        val app = shadowGatt.gattCallback ?: return
        if (!inRange || device.mode != DeviceStandIn.Mode.NORMAL) {
            executor.execute { app.onConnectionStateChange(gatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED) }
            return
        }
        link?.end()
        val l = Link(gatt, shadowGatt, app)
        link = l
        executor.execute { shadowGatt.notifyConnection(address) }
    }

    /** One GATT connection: the app's callback sits behind [callback], which sees the writes. */
    private inner class Link(
        private val gatt: BluetoothGatt,
        private val shadowGatt: ShadowBluetoothGatt,
        private val app: BluetoothGattCallback,
    ) {
        private val session = device.openBle()
        private val tx = BluetoothGattCharacteristic(TX_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0).apply {
            addDescriptor(
                BluetoothGattDescriptor(
                    CCCD_UUID,
                    BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE,
                ),
            )
        }
        private val rx = BluetoothGattCharacteristic(
            RX_UUID,
            BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
            BluetoothGattCharacteristic.PERMISSION_WRITE,
        )
        @Volatile private var notifying = false
        @Volatile private var open = true
        private var tick: ScheduledFuture<*>? = null

        @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
        private val callback = object : BluetoothGattCallback() {
            override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
                if (newState == BluetoothProfile.STATE_CONNECTED) startTicking()
                if (newState == BluetoothProfile.STATE_DISCONNECTED) end()
                app.onConnectionStateChange(g, status, newState)
            }

            override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app.onServicesDiscovered(g, status)

            override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) {
                if (status == BluetoothGatt.GATT_SUCCESS) session.mtu = mtu
                app.onMtuChanged(g, mtu, status)
            }

            override fun onDescriptorWrite(g: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
                if (descriptor.uuid == CCCD_UUID) {
                    notifying = descriptor.value.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                }
                app.onDescriptorWrite(g, descriptor, status)
            }

            override fun onCharacteristicWrite(g: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                // Copied here: the app sets the next chunk into the same characteristic.
                val bytes = characteristic.value?.copyOf()
                if (characteristic.uuid == RX_UUID && bytes != null) executor.execute { deliver(session.write(bytes)) }
                app.onCharacteristicWrite(g, characteristic, status)
            }

            override fun onCharacteristicRead(g: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) =
                app.onCharacteristicRead(g, characteristic, status)

            override fun onDescriptorRead(g: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) =
                app.onDescriptorRead(g, descriptor, status)
        }

        init {
            shadowGatt.setGattCallback(callback)
            shadowGatt.addDiscoverableService(
                BluetoothGattService(SPS_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
                    addCharacteristic(tx)
                    addCharacteristic(rx)
                },
            )
            shadowGatt.allowCharacteristicNotification(tx)
        }

        /** Sends notifications as the stack does (value set, then the callback); drops the link after a reboot. */
        @Suppress("DEPRECATION")
        fun deliver(values: List<ByteArray>) {
            if (!open) return
            if (notifying) {
                for (v in values) {
                    tx.setValue(v)
                    app.onCharacteristicChanged(gatt, tx, v)
                }
            }
            if (session.isOver) drop()
        }

        fun drop() {
            if (open) shadowGatt.notifyDisconnection(address)
        }

        fun end() {
            open = false
            tick?.cancel(false)
            if (link === this) link = null
        }

        private fun startTicking() {
            val p = device.diagnosticPeriodMs.coerceAtLeast(10)
            tick = executor.scheduleAtFixedRate({ deliver(session.spontaneous()) }, p, p, TimeUnit.MILLISECONDS)
        }
    }

    private companion object {
        const val GATT_ERROR = 133
        val SPS_UUID: UUID = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb7")
        val TX_UUID: UUID = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb8")
        val RX_UUID: UUID = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cba")
        val CCCD_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}

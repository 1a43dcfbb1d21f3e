/*
 * Connects to a BLE peripheral over GATT and exposes it as a byte-stream transport. connect drives
 * a chain of callbacks (link up, service discovery, MTU request, notification descriptor write)
 * inside a suspended coroutine that resumes once the subscription step ends, retrying up to
 * MAX_CONNECT_ATTEMPTS times. Notifications from the TX characteristic are pushed into dataFlow,
 * and state follows the link, including disconnects reported later by the stack. send splits each
 * message into MTU-sized writes on the RX characteristic, prefixing only the first with MAGIC.
 * gatt and rxCharacteristic are shared: connect sets them, send needs both, and disconnect and
 * dispose clear them.
 */
package com.velmevo.configurator.data.adapter.transport.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.util.Log
import com.velmevo.configurator.domain.model.connection.ConnectionRequest
import com.velmevo.configurator.domain.model.device.BleConnectionException
import com.velmevo.configurator.domain.models.transport.TransportState
import com.velmevo.configurator.domain.repository.transport.TransportRepository
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Lint's missing-permission warnings are suppressed for the whole class, and no permission check
 * runs here before any Bluetooth call.
 */
@SuppressLint("MissingPermission")
class BleTransportImpl(
    private val context: Context
) : TransportRepository {

    companion object {
        private const val TAG = "BleTransport"

        /**
         * Written in front of the first chunk of every message sent, so its 4 bytes come out of
         * the first chunk's payload room.
         */
        private val MAGIC = byteArrayOf(0x41, 0xA4.toByte(), 0x12, 0x21)
        const val MAX_PACKET_SIZE = 229
        /**
         * Caps the data bytes in a first chunk. With MTU 232, the first chunk holds 4 + 225 = 229
         * bytes.
         */
        private const val FRAME_DATA_SIZE = 225

        /**
         * Applies to each attempt separately, so three timed-out attempts can take about three
         * minutes.
         */
        const val CONNECTION_TIMEOUT = 60_000L
        const val SERVICE_DISCOVERY_DELAY = 3000L
        const val POST_SUBSCRIBE_DELAY = 2000L
        const val BUFFER_CLEAR_DELAY = 300L
        const val MAX_CONNECT_ATTEMPTS = 3
        const val RETRY_DELAY_MS = 1000L
        /**
         * A disconnect with this status on a non-final attempt is logged as a retry. Every failed
         * attempt is retried while attempts remain.
         */
        const val GATT_ERROR_133 = 133

        val DEVICE_SERVICE_UUID: UUID = UUID.fromString("0000a441-0000-1000-8000-00805f9b34fb")
        val SPS_SERVICE_UUID: UUID = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb7")
        /**
         * Only notifications from this characteristic reach dataFlow, and connect writes its CCCD
         * to subscribe.
         */
        val TX_CHAR_UUID: UUID = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb8") // Notify
        /**
         * Kept in rxCharacteristic and used by send for every outgoing chunk.
         */
        val RX_CHAR_UUID: UUID = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cba") // Write
        val CCCD_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }

    /**
     * Set by connect right after connectGatt and cleared on failure, disconnect and dispose. send
     * refuses to run while it is null.
     */
    private var gatt: BluetoothGatt? = null
    private var rxCharacteristic: BluetoothGattCharacteristic? = null

    private val _state = MutableStateFlow(TransportState.DISCONNECTED)
    override val state: StateFlow<TransportState> = _state.asStateFlow()

    /**
     * replay = 1 hands a new collector the latest chunk. When collectors lag and the 64-slot
     * buffer is full, tryEmit fails and the chunk is dropped with a warning.
     */
    private val _dataFlow = MutableSharedFlow<ByteArray>(replay = 1, extraBufferCapacity = 64)
    override val dataFlow: SharedFlow<ByteArray> = _dataFlow.asSharedFlow()
    /**
     * Completed by the STATE_DISCONNECTED callback. disconnect replaces it before calling
     * g.disconnect(), so an earlier completion cannot end the wait early.
     */
    private var disconnectDeferred = CompletableDeferred<Unit>()

    /**
     * Starts at 23 and is reset to 23 when the explicit MTU request fails.
     */
    private var mtu: Int = 23
    /**
     * ATT payload size: mtu 23 gives 20, mtu 232 gives 229, and nothing below 20 is returned.
     */
    val effectiveChunkSize: Int
        get() = (mtu - 3).coerceAtLeast(20)

    override suspend fun connect(request: ConnectionRequest) {
        // Any other request type fails at once with IllegalStateException, before state leaves its
        // current value.
        val bleRequest = request as? ConnectionRequest.Ble
            ?: error("BLE-транспорт получил запрос ${request.type}")
        val manager = context.getSystemService(BluetoothManager::class.java)
            ?: error("Bluetooth not available")
        val adapter = manager.adapter
            ?: error("Bluetooth not available")
        val device: BluetoothDevice = adapter.getRemoteDevice(bleRequest.address)
        // Set only after the device lookup succeeds, so an earlier failure leaves state unchanged.
        _state.value = TransportState.CONNECTING

        var lastError: Exception? = null
        var attempt = 0
        // Timeouts and exceptions both move on to the next attempt. Only an exception records
        // lastError and waits RETRY_DELAY_MS first.
        while (attempt < MAX_CONNECT_ATTEMPTS) {
            attempt++
            try {
                // On timeout the block is cancelled, which runs invokeOnCancellation below, and
                // result is null.
                val result = withTimeoutOrNull(CONNECTION_TIMEOUT) {
                    suspendCancellableCoroutine<Unit> { cont ->
                        var resumed = false

                        // Callbacks can keep arriving after the coroutine has resumed, for example
                        // a later disconnect. The resumed flag ensures only the first outcome
                        // resumes the continuation, because resuming twice would throw.
                        fun safeResume() {
                            if (!resumed) {
                                resumed = true
                                cont.resume(Unit)
                            }
                        }

                        fun safeFail(ex: Exception) {
                            if (!resumed) {
                                resumed = true
                                cont.resumeWithException(ex)
                            }
                        }

                        // Tells onMtuChanged whether the callback answers the request made after
                        // discovery or arrived on its own before it.
                        var mtuRequested = false
                        val callback = object : BluetoothGattCallback() {

                            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                                Log.d(TAG, "onConnectionStateChange: status=$status newState=$newState")
                                when (newState) {
                                    // Discovery is the next step. Its result arrives in
                                    // onServicesDiscovered.
                                    BluetoothProfile.STATE_CONNECTED -> gatt.discoverServices()
                                    BluetoothProfile.STATE_DISCONNECTED -> {
                                        // Runs for every disconnect, also after connect has
                                        // returned, so state reflects links lost later.
                                        _state.value = TransportState.DISCONNECTED
                                        if (!resumed) {
                                            // attempt is the outer loop counter at the time of the
                                            // callback. On the last attempt the status is wrapped
                                            // in BleConnectionException instead.
                                            if (status == GATT_ERROR_133 && attempt < MAX_CONNECT_ATTEMPTS) {
                                                Log.w(TAG, "GATT 133 detected → retry $attempt/$MAX_CONNECT_ATTEMPTS")
                                                // Closed here before failing. The catch block closes
                                                // the same object again, guarded by try.
                                                try { gatt.close() } catch (e: Exception) {}
                                                safeFail(IllegalStateException("GATT 133 retry"))
                                            } else {
                                                safeFail(BleConnectionException(status))
                                            }
                                        }
                                        // Lets a waiting disconnect() continue. The check avoids
                                        // completing an already completed deferred.
                                        if (!disconnectDeferred.isCompleted) {
                                            disconnectDeferred.complete(Unit)
                                        }
                                    }
                                }
                            }

                            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                                Log.d(TAG, "onServicesDiscovered: status=$status")
                                if (status != BluetoothGatt.GATT_SUCCESS) {
                                    safeFail(IllegalStateException("Service discovery failed: $status"))
                                    return
                                }
                                val service = gatt.getService(SPS_SERVICE_UUID) ?: run {
                                    safeFail(IllegalStateException("SPS service not found"))
                                    return
                                }
                                val tx = service.getCharacteristic(TX_CHAR_UUID)
                                val rx = service.getCharacteristic(RX_CHAR_UUID)
                                if (tx == null || rx == null) {
                                    safeFail(IllegalStateException("TX/RX characteristics not found"))
                                    return
                                }
                                // Stored before subscription finishes. If a later step fails, the
                                // catch block clears it again.
                                rxCharacteristic = rx
                                // Only turns on local delivery of TX notifications. The peer is
                                // told to send them by the CCCD write in onMtuChanged.
                                gatt.setCharacteristicNotification(tx, true)

                                // MTU запрашиваем после discoverServices()
                                Log.d(TAG, "Requesting MTU 232")
                                mtuRequested = true
                                // The outcome arrives in onMtuChanged, which carries on with the
                                // descriptor write.
                                val mtuResult = gatt.requestMtu(232)
                                Log.d(TAG, "requestMtu returned: $mtuResult")
                            }

                            override fun onMtuChanged(gatt: BluetoothGatt, newMtu: Int, status: Int) {
                                Log.d(TAG, "onMtuChanged: mtu=$newMtu status=$status")

                                // Ранний вызов до discoverServices (когда mtuRequested=false)
                                // просто запоминаем MTU и выходим — не трогаем suspendCancellableCoroutine
                                if (!mtuRequested) {
                                    // A stack-initiated MTU change still updates the chunk size,
                                    // but only on success.
                                    if (status == BluetoothGatt.GATT_SUCCESS) mtu = newMtu
                                    Log.d(TAG, "onMtuChanged до discovery — не наш запрос, пропускаем")
                                    return
                                }

                                // Наш явный запрос
                                mtu = if (status == BluetoothGatt.GATT_SUCCESS) newMtu else 23

                                // The service and TX characteristic are looked up again here
                                // instead of being passed on from discovery.
                                val service = gatt.getService(SPS_SERVICE_UUID)
                                if (service == null) {
                                    Log.e(TAG, "SPS service null in onMtuChanged!")
                                    safeFail(IllegalStateException("SPS service lost"))
                                    return
                                }
                                val tx = service.getCharacteristic(TX_CHAR_UUID)
                                if (tx == null) {
                                    Log.e(TAG, "TX char null in onMtuChanged!")
                                    safeFail(IllegalStateException("TX char lost"))
                                    return
                                }
                                val cccd = tx.getDescriptor(CCCD_UUID)
                                // Without a CCCD the peer cannot be subscribed, yet the connection
                                // is still reported as usable.
                                if (cccd == null) {
                                    Log.w(TAG, "No CCCD descriptor, connecting without it")
                                    _state.value = TransportState.CONNECTED
                                    safeResume()
                                    return
                                }
                                @Suppress("DEPRECATION")
                                cccd.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                @Suppress("DEPRECATION")
                                val writeResult = gatt.writeDescriptor(cccd)
                                Log.d(TAG, "writeDescriptor returned: $writeResult")

                                // A false return means onDescriptorWrite will not be called for
                                // this write, so the connection is resumed here instead.
                                if (!writeResult) {
                                    // Дескриптор не записан — всё равно считаем подключёнными
                                    Log.e(TAG, "writeDescriptor returned false!")
                                    _state.value = TransportState.CONNECTED
                                    safeResume()
                                }
                            }

                            override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
                                Log.d(TAG, "onDescriptorWrite: status=$status")
                                // Both branches resume as connected, so a failed subscription only
                                // shows in the log.
                                if (status == BluetoothGatt.GATT_SUCCESS) {
                                    _state.value = TransportState.CONNECTED
                                    safeResume()
                                } else {
                                    Log.w(TAG, "Descriptor write failed ($status), connecting anyway")
                                    _state.value = TransportState.CONNECTED
                                    safeResume()
                                }
                            }

                            @Suppress("DEPRECATION")
                            override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
                                // Any other characteristic is ignored, and empty or null values
                                // are dropped before emitting.
                                if (characteristic.uuid == TX_CHAR_UUID) {
                                    val value = characteristic.value
                                    if (value != null && value.isNotEmpty()) {
                                        val emitted = _dataFlow.tryEmit(value)
                                        if (!emitted) {
                                            Log.w(TAG, "потерян кусок ${value.size} байт: буфер полон")
                                        }
                                    }
                                }
                            }
                        }

                        // autoConnect is false, so the stack connects directly to this device now
                        // and does not wait for it to appear later.
                        val newGatt = device.connectGatt(context, false, callback)
                        gatt = newGatt
                        // Runs when the timeout cancels the wait. It disconnects and closes this
                        // attempt's handle.
                        cont.invokeOnCancellation {
                            newGatt.disconnect()
                            newGatt.close()
                        }
                    }
                }
                // timeout returns null
                if (result != null) {
                    // The callback has already set CONNECTED. The pause gives the peer time after
                    // subscribing before send can run.
                    _state.value = TransportState.CONNECTED
                    delay(POST_SUBSCRIBE_DELAY)
                    return
                }
            } catch (e: Exception) {
                lastError = e
                Log.w(TAG, "Connect attempt $attempt failed: ${e.message}")
                // Resets shared fields so a failed attempt leaves no handle for send or the next
                // attempt.
                try { gatt?.close() } catch (closeError: Exception) {}
                gatt = null
                rxCharacteristic = null
                // No pause after the final attempt. The loop ends and the error is thrown.
                if (attempt < MAX_CONNECT_ATTEMPTS) {
                    delay(RETRY_DELAY_MS)
                }
            }
        }

        // If every attempt timed out, lastError is null and a generic IllegalStateException is
        // thrown.
        _state.value = TransportState.ERROR
        throw lastError ?: IllegalStateException("BLE connection failed")
    }

    override suspend fun disconnect() {
        // With no handle nothing happens, and state is left unchanged.
        val g = gatt ?: return
        // If the link is already down, no disconnect callback will come, so the code skips
        // straight to closing.
        if (_state.value != TransportState.DISCONNECTED) {
            disconnectDeferred = CompletableDeferred()
            @Suppress("DEPRECATION")
            g.disconnect()
            // Waits up to 5 s for the disconnect callback. It then closes the handle even if the
            // callback never came.
            withTimeoutOrNull(5000) { disconnectDeferred.await() }
        }
        g.close()
        gatt = null
        rxCharacteristic = null
        _state.value = TransportState.DISCONNECTED
    }

    @Suppress("DEPRECATION")
    override suspend fun send(data: ByteArray) {
        // Both fields are set only after a successful connect, so this fails fast otherwise.
        val rx = rxCharacteristic ?: error("Not connected")
        val g = gatt ?: error("Not connected")

        // MAGIC добавляется только в начало сообщения, а не перед каждым чанком.
        // Остальные BLE-чанки — просто данные, разбитые по размеру MTU.
        var offset = 0
        // Example with mtu 232 and a 500-byte message: the first chunk has MAGIC plus 225 bytes,
        // the second 229 bytes, the third 46. With mtu 23 the first chunk carries 16 data bytes.
        // An empty message sends nothing, not even MAGIC.
        var firstChunk = true

        while (offset < data.size) {
            val chunk: ByteArray
            var dataEnd: Int

            if (firstChunk) {
                // Первый чанк: начинается с MAGIC, затем максимум данных
                dataEnd = (offset + (effectiveChunkSize - MAGIC.size).coerceAtMost(FRAME_DATA_SIZE)).coerceAtMost(data.size)
                chunk = MAGIC + data.copyOfRange(offset, dataEnd)
                firstChunk = false
            } else {
                // Все остальные чанки: только данные без MAGIC
                dataEnd = (offset + effectiveChunkSize).coerceAtMost(data.size)
                chunk = data.copyOfRange(offset, dataEnd)
            }

            rx.setValue(chunk)
            // Writes do not wait for acknowledgement. A write the stack refuses is retried after
            // 2 ms; otherwise the 2 ms pause between chunks is the only pacing.
            rx.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
            // Refused writes are retried until accepted, but the loop stops with an error as soon
            // as the link is no longer CONNECTED.
            while (!g.writeCharacteristic(rx)) {
                if (_state.value != TransportState.CONNECTED) error("Not connected")
                delay(2)
            }
            // Advances by data bytes only, so the MAGIC prefix never shifts the offset.
            offset = dataEnd

            // Пауза между чанками
            if (offset < data.size) delay(2)
        }
    }

    /**
     * Unlike disconnect, it does not wait for the disconnect callback, and it swallows exceptions
     * so it can be called at any time.
     */
    override fun dispose() {
        try { gatt?.disconnect() } catch (e: Exception) {}
        try { gatt?.close() } catch (e: Exception) {}
        gatt = null
        rxCharacteristic = null
        // Set directly, because the disconnect callback may arrive after the handle is closed, or
        // never.
        _state.value = TransportState.DISCONNECTED
    }
}

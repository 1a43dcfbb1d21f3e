/*
 * Implements a USB serial transport. connect() first closes any earlier session, then takes the
 * first attached USB device, probes a serial driver, checks permission and opens the first port
 * with 8 data bits, 1 stop bit and no parity. It then starts a SerialInputOutputManager that
 * pushes received chunks into dataFlow, while state reports each phase. send() writes with retries
 * and backoff. disconnect() and dispose() stop the manager and close the port and connection,
 * sharing the nullable session fields and lock with send().
 */
package com.velmevo.configurator.data.adapter.transport.usb

import android.content.Context
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbManager
import android.util.Log
import com.velmevo.configurator.domain.model.connection.ConnectionRequest
import com.velmevo.configurator.domain.models.transport.TransportState
import com.velmevo.configurator.domain.repository.transport.TransportRepository
import com.hoho.android.usbserial.driver.UsbSerialPort
import com.hoho.android.usbserial.driver.UsbSerialProber
import com.hoho.android.usbserial.util.SerialInputOutputManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

class UsbTransportImpl(
    private val context: Context,
    private val canAskPermission: () -> Boolean,
) : TransportRepository {

    companion object {
        private const val TAG = "UsbTransport"
        private const val BAUDRATE = 256000
    }

    private val usbManager =
        context.getSystemService(Context.USB_SERVICE) as UsbManager

    private val _state = MutableStateFlow(TransportState.DISCONNECTED)
    override val state: StateFlow<TransportState> = _state.asStateFlow()

    /**
     * replay = 1 gives a new collector the last received chunk at once. With 64 extra slots,
     * tryEmit fails only when a subscriber falls 65 chunks behind. With no subscribers it always
     * succeeds.
     */
    private val _dataFlow = MutableSharedFlow<ByteArray>(
        replay = 1,
        extraBufferCapacity = 64,
    )
    override val dataFlow = _dataFlow.asSharedFlow()

    private var serialPort: UsbSerialPort? = null
    private var usbConnection: UsbDeviceConnection? = null
    private var ioManager: SerialInputOutputManager? = null
    /**
     * Counts consecutive failed writes across send calls and is reset only by a successful write,
     * not by connect. After a send that ended in failure, the count is already 3 or more, so the
     * first failed attempt of any later send throws at once without a retry.
     */
    private var writeFailCount = 0
    private val MAX_WRITE_FAILS = 3
    private val lock = Any()

    // Мы НЕ управляем worker loop вручную — всё делает IOManager.

    override suspend fun connect(request: ConnectionRequest) {
        // Просто закрываем предыдущую сессию, если была
        disconnect()

        withContext(Dispatchers.IO) {
            try {
                _state.value = TransportState.CONNECTING

                // Whichever device the deviceList map yields first is used, so with several
                // devices attached the choice is not controlled here.
                val device = usbManager.deviceList.values.firstOrNull()
                    ?: throw IllegalStateException("USB device not found")

                val driver = UsbSerialProber.getDefaultProber().probeDevice(device)
                    ?: throw IllegalStateException("No USB serial driver")

                val granted = ensureUsbPermission(
                    context,
                    usbManager,
                    device,
                    canAskPermission
                )

                // A refusal is told apart by checking whether the device name is still in
                // deviceList. If it is present, the message reports missing permission; if it is
                // gone, it reports that the device was unplugged.
                if (!granted) {
                    val message =
                        if (usbManager.deviceList.containsKey(device.deviceName)) {
                            "Нет разрешения на доступ к прибору по USB"
                        } else {
                            "Прибор отключён от USB"
                        }

                    throw IllegalStateException(message)
                }

                val connection = usbManager.openDevice(device)
                    ?: throw IllegalStateException("Cannot open USB device")
                // The connection and port are stored before open and setParameters. If a later
                // step throws, the next disconnect or dispose can still close them.
                usbConnection = connection

                val port = driver.ports.first()
                serialPort = port
                port.open(connection)
                port.setParameters(
                    BAUDRATE,
                    UsbSerialPort.DATABITS_8,
                    UsbSerialPort.STOPBITS_1,
                    UsbSerialPort.PARITY_NONE
                )
                Log.d(TAG, "New connection opened")

                // A failure to set DTR/RTS is only logged and the connection carries on.
                try {
                    port.setDTR(true)
                    port.setRTS(true)
                } catch (e: Exception) {
                    Log.w(TAG, "Failed to set DTR/RTS: ${e.message}")
                }

                // единственный источник чтения – IOManager
                ioManager = SerialInputOutputManager(
                    port,
                    object : SerialInputOutputManager.Listener {

                        override fun onNewData(data: ByteArray) {
                            // onNewData is called on the manager's own thread, so the
                            // non-suspending tryEmit is used. A false result means the chunk is
                            // dropped.
                            val emitted = _dataFlow.tryEmit(data)

                            if (!emitted) {
                                Log.w(
                                    TAG,
                                    "потерян кусок ${data.size} байт: буфер полон",
                                )
                            }
                        }

                        // A read error only stops the manager and marks ERROR. The port and
                        // connection stay open until disconnect or dispose.
                        override fun onRunError(e: Exception) {
                            Log.w(TAG, "IO error: ${e.message}")
                            _state.value = TransportState.ERROR
                            ioManager?.stop()
                        }
                    }
                )

                ioManager?.start()

                // Небольшая пауза, чтобы чтение точно завелось
                delay(300)

                _state.value = TransportState.CONNECTED

            } catch (e: Exception) {
                // Every failure, including a refused permission or a port that cannot be opened,
                // ends in ERROR and reaches the caller.
                _state.value = TransportState.ERROR
                throw e
            }
        }
    }

    override suspend fun disconnect() {
        Log.d(TAG, "Disconnect USB called")

        // Teardown is split into two locked blocks because delay cannot suspend inside
        // synchronized. The manager is stopped first so it is no longer reading when the port
        // closes.
        withContext(Dispatchers.IO) {
            // сначала выключаем IOManager
            synchronized(lock) {
                ioManager?.stop()
                ioManager = null
            }

            // короткая, но достаточная пауза
            delay(100)

            synchronized(lock) {
                try { serialPort?.close() } catch (_: Exception) {}
                try { usbConnection?.close() } catch (_: Exception) {}

                serialPort = null
                usbConnection = null

                _state.value = TransportState.DISCONNECTED
            }
        }
    }

    override suspend fun send(data: ByteArray) {
        withContext(Dispatchers.IO) {
            // Any state other than CONNECTED, including ERROR after a read or write failure,
            // rejects the send until connect runs again.
            if (_state.value != TransportState.CONNECTED) {
                throw IllegalStateException("USB not connected")
            }
            val port = serialPort ?: throw IllegalStateException("Port not connected")

            var lastError: Exception? = null
            // Up to three attempts are made, waiting 100 ms after the first failure and 200 ms
            // after the second.
            repeat(3) { attempt ->
                try {
                    // The lock keeps a write from overlapping with close() in disconnect or
                    // dispose.
                    synchronized(lock) {
                        port.write(data, 2000)   // таймаут 2 сек
                    }
                    writeFailCount = 0
                    return@withContext   // успех
                } catch (e: Exception) {
                    lastError = e
                    writeFailCount++
                    Log.w(TAG, "Write attempt ${attempt+1} failed: ${e.message}")
                    if (writeFailCount >= MAX_WRITE_FAILS) {
                        _state.value = TransportState.ERROR
                        throw IllegalStateException("USB transport failed after $MAX_WRITE_FAILS write attempts", e)
                    }
                    delay(100L * (attempt + 1))  // backoff
                }
            }
            throw lastError ?: IllegalStateException("Write failed")
        }
    }

    /**
     * Non-suspending variant of disconnect(). It runs the whole teardown in one locked block, with
     * no pause between stopping the manager and closing the port.
     */
    override fun dispose() {
        synchronized(lock) {
            ioManager?.stop()
            ioManager = null

            try { serialPort?.close() } catch (_: Exception) {}
            try { usbConnection?.close() } catch (_: Exception) {}

            serialPort = null
            usbConnection = null

            _state.value = TransportState.DISCONNECTED
        }
    }
}

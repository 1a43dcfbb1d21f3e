// Stand-in for a Velmevo device, used by tests and the start command: its USB side under Robolectric.
package com.velmevo.configurator.standin

import com.velmevo.configurator.standin.shared.DeviceStandIn
import android.content.Context
import android.content.Intent
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowUsbDeviceConnection
import org.robolectric.shadows.ShadowUsbManager
import org.robolectric.util.ReflectionHelpers

/**
 * Plugs a [DeviceStandIn] into Robolectric's USB host: [attach] lists it in [UsbManager] as a
 * CDC-ACM device (a communication interface, then a data interface with bulk IN/OUT), with
 * permission granted, and broadcasts USB_DEVICE_ATTACHED.
 *
 * The bytes go through [StandInUsbDeviceConnection], which the test must name:
 * `@Config(shadows = [StandInUsbDeviceConnection::class])`.
 *
 * On UPGRADE the device leaves the bus at once and, after [rebootDelayMs], comes back under a new
 * device name as its bootloader; after the last firmware page it comes back as itself. Both use
 * [productId] 0x1706, the only id the app's code and device filter know.
 */
class UsbStandIn(
    private val context: Context,
    val device: DeviceStandIn,
    val vendorId: Int = 0xC251,
    val productId: Int = 0x1706,
    var rebootDelayMs: Long = 500,
) : AutoCloseable {
    private val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
    private val shadowManager: ShadowUsbManager = Shadow.extract(usbManager)
    private val timer = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "device-stand-in-usb").apply { isDaemon = true }
    }
    private val links = CopyOnWriteArrayList<Link>()
    private val names = ArrayList<String>()
    @Volatile private var plugged = false
    private var address = 1

    /** The device as listed right now; null while unplugged or rebooting. */
    @Volatile var usbDevice: UsbDevice? = null
        private set

    private val onReboot = DeviceStandIn.RebootListener { mode ->
        if (plugged) {
            unlist()
            timer.schedule({ if (plugged) list(mode) }, rebootDelayMs, TimeUnit.MILLISECONDS)
        }
    }

    /** Plugs the cable in. */
    fun attach(): UsbDevice {
        plugged = true
        device.addRebootListener(onReboot)
        return list(device.mode)
    }

    /** Pulls the cable: the device leaves the list and open connections fail. */
    fun detach() {
        plugged = false
        device.removeRebootListener(onReboot)
        unlist()
        links.forEach { it.close() }
    }

    override fun close() {
        detach()
        timer.shutdownNow()
        synchronized(this) { names.forEach { hooks.remove(it) } }
    }

    @Synchronized
    private fun list(mode: DeviceStandIn.Mode): UsbDevice {
        val bootloader = mode == DeviceStandIn.Mode.BOOTLOADER
        val d = buildDevice("/dev/bus/usb/001/%03d".format(++address), productId, bootloader)
        hooks[d.deviceName] = this
        names += d.deviceName
        usbDevice = d
        shadowManager.addOrUpdateUsbDevice(d, true)
        context.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, d))
        return d
    }

    @Synchronized
    private fun unlist() {
        val d = usbDevice ?: return
        usbDevice = null
        shadowManager.removeUsbDevice(d)
        context.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, d))
    }

    private fun buildDevice(name: String, pid: Int, bootloader: Boolean): UsbDevice {
        val control = UsbInterface(0, 0, "CDC ACM", UsbConstants.USB_CLASS_COMM, 2, 1)
        control.setEndpoints(arrayOf(UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_INT, 16, 16)))
        val data = UsbInterface(1, 0, "CDC Data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0)
        data.setEndpoints(
            arrayOf(
                UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
            ),
        )
        val config = UsbConfiguration(1, "CDC", 0x80, 50)
        config.setInterfaces(arrayOf(control, data))
        val serial = device.imei
        return UsbDevice.Builder(
            name, vendorId, pid, UsbConstants.USB_CLASS_COMM, 0, 0,
            "Velmevo", if (bootloader) "Velmevo bootloader" else "Velmevo", "1.00",
            arrayOf(config), serial, false, false, false, false, false,
        ).build(object : IUsbSerialReader.Stub() {
            override fun getSerial(packageName: String?): String = serial
        })
    }

    /** A link for a connection opened on [name]; a closed one if that name is no longer listed. */
    internal fun openLink(name: String): Link = Link(usbDevice?.deviceName == name).also { links += it }

    /** One opened UsbDeviceConnection: bulk OUT feeds the device, bulk IN reads what it sent. */
    internal inner class Link(listed: Boolean) {
        private val session = device.openWire()
        private val lock = ReentrantLock()
        private val arrived = lock.newCondition()
        private var pending = ByteArray(0)
        @Volatile private var closed = !listed
        private val tick: ScheduledFuture<*>? = if (closed) null else device.diagnosticPeriodMs.coerceAtLeast(10).let { p ->
            timer.scheduleAtFixedRate({ push(session.spontaneous()) }, p, p, TimeUnit.MILLISECONDS)
        }

        /** Gone: closed, or the device rebooted and everything it sent before was read. */
        private val gone: Boolean get() = closed || (session.isOver && pending.isEmpty())

        val isClosed: Boolean get() = closed

        fun write(src: ByteArray, offset: Int, length: Int): Int = lock.withLock {
            if (closed || session.isOver) return -1
            // The reply is queued before the lock is left, so a reboot never hides it.
            append(session.feed(src.copyOfRange(offset, offset + length)))
            length
        }

        /** Up to [length] bytes; waits [timeoutMs] (0 = until data comes); -1 on timeout or when gone. */
        fun read(dest: ByteArray, offset: Int, length: Int, timeoutMs: Int): Int = lock.withLock {
            val deadline = if (timeoutMs > 0) System.nanoTime() + timeoutMs * 1_000_000L else Long.MAX_VALUE
            while (pending.isEmpty()) {
                if (gone) return -1
                val left = deadline - System.nanoTime()
                if (left <= 0) return -1
                arrived.awaitNanos(minOf(left, 50_000_000L))
            }
            val n = minOf(length, pending.size)
            pending.copyInto(dest, offset, 0, n)
            pending = pending.copyOfRange(n, pending.size)
            n
        }

        /** Class requests (line coding, control lines) are taken; a device-to-host request reads zeros. */
        fun control(requestType: Int, buffer: ByteArray?, offset: Int, length: Int): Int {
            if (gone) return -1
            if (requestType and UsbConstants.USB_DIR_IN != 0 && buffer != null) buffer.fill(0, offset, offset + length)
            return length
        }

        fun close() {
            lock.withLock {
                closed = true
                arrived.signalAll()
            }
            tick?.cancel(false)
            links -= this
        }

        private fun push(bytes: ByteArray) = lock.withLock { append(bytes) }

        private fun append(bytes: ByteArray) {
            if (bytes.isEmpty() || closed) return
            pending += bytes
            arrived.signalAll()
        }
    }

    internal companion object {
        /** Which stand-in plays the device of each listed name. */
        val hooks = ConcurrentHashMap<String, UsbStandIn>()
    }
}

/**
 * UsbDeviceConnection of a [UsbStandIn] device: bulk transfers are read or written by the
 * endpoint's direction. Robolectric's own ShadowUsbDeviceConnection writes every bulkTransfer to
 * its outgoing stream (an IN transfer too), so it cannot carry the device's replies; connections
 * to other devices keep its behaviour.
 */
@Implements(UsbDeviceConnection::class)
class StandInUsbDeviceConnection : ShadowUsbDeviceConnection() {
    @RealObject
    private lateinit var realConnection: UsbDeviceConnection
    private var looked = false
    private var link: UsbStandIn.Link? = null

    private fun link(): UsbStandIn.Link? = synchronized(this) {
        if (!looked) {
            looked = true
            val name = ReflectionHelpers.getField<UsbDevice?>(realConnection, "mDevice")?.deviceName
            link = name?.let { UsbStandIn.hooks[it]?.openLink(it) }
        }
        link
    }

    @Implementation
    override fun claimInterface(intf: UsbInterface?, force: Boolean): Boolean =
        link()?.let { !it.isClosed } ?: super.claimInterface(intf, force)

    @Implementation
    override fun releaseInterface(intf: UsbInterface?): Boolean =
        if (link() != null) true else super.releaseInterface(intf)

    @Implementation
    override fun controlTransfer(
        requestType: Int, request: Int, value: Int, index: Int, buffer: ByteArray?, length: Int, timeout: Int,
    ): Int = link()?.control(requestType, buffer, 0, length)
        ?: super.controlTransfer(requestType, request, value, index, buffer, length, timeout)

    @Implementation
    override fun controlTransfer(
        requestType: Int, request: Int, value: Int, index: Int, buffer: ByteArray?, offset: Int, length: Int, timeout: Int,
    ): Int = link()?.control(requestType, buffer, offset, length)
        ?: super.controlTransfer(requestType, request, value, index, buffer, offset, length, timeout)

    @Implementation
    override fun bulkTransfer(endpoint: UsbEndpoint?, buffer: ByteArray?, offset: Int, length: Int, timeout: Int): Int {
        val l = link() ?: return super.bulkTransfer(endpoint, buffer, offset, length, timeout)
        if (endpoint == null || buffer == null) return -1
        return if (endpoint.direction == UsbConstants.USB_DIR_IN) l.read(buffer, offset, length, timeout)
        else l.write(buffer, offset, length)
    }

    @Implementation
    override fun bulkTransfer(endpoint: UsbEndpoint?, buffer: ByteArray?, length: Int, timeout: Int): Int =
        if (link() != null) bulkTransfer(endpoint, buffer, 0, length, timeout)
        else super.bulkTransfer(endpoint, buffer, length, timeout)

    /** Closing the connection ends its link. */
    @Implementation
    protected fun close() {
        link()?.close()
    }
}

// Stand-in for a Velmevo device, used by tests and the start command: the framing of its links.
package com.velmevo.configurator.standin.shared

import com.velmevo.configurator.domain.util.Crc16
import com.velmevo.configurator.standin.shared.DeviceStandIn.Companion.BLE_MAGIC
import com.velmevo.configurator.standin.shared.DeviceStandIn.Companion.CP1251
import com.velmevo.configurator.standin.shared.DeviceStandIn.Companion.GS
import com.velmevo.configurator.standin.shared.DeviceStandIn.Companion.LOADER_REGIME
import com.velmevo.configurator.standin.shared.DeviceStandIn.Companion.indexOf
import com.velmevo.configurator.standin.shared.DeviceStandIn.Companion.le16
import com.velmevo.configurator.standin.shared.DeviceStandIn.Companion.le32
import com.velmevo.configurator.standin.shared.DeviceStandIn.Companion.putLe
import com.velmevo.configurator.standin.shared.DeviceStandIn.Companion.startsWith
import java.io.ByteArrayOutputStream

/**
 * The serial link (USB CDC, TCP bridge): text frames end with 0x00 both ways; `gs` script
 * packets carry raw bytes and are cut by their own lengths. A session opened while the device is
 * in the bootloader speaks the bootloader exchange instead: `<LOADER REGIME 192837465>`, then
 * 29-byte page requests answered by `29+n`-byte pages.
 */
class WireSession internal constructor(private val device: DeviceStandIn) {
    private val bootCount = device.bootCount
    private val loader = device.mode == DeviceStandIn.Mode.BOOTLOADER
    private var buffer = ByteArray(0)
    /** Next page the bootloader asks for; -1 until the loader regime is entered. */
    private var loaderOffset = -1L
    private val image = ByteArrayOutputStream()

    /**
     * True once the device rebooted after this session opened and [REBOOT_GRACE_MS] passed, the
     * time the host has to read the last reply and close the link itself: the link is then dropped.
     */
    val isOver: Boolean
        get() = device.bootCount != bootCount && System.currentTimeMillis() - device.rebootedAtMs >= REBOOT_GRACE_MS

    /** Bytes written by the host in, bytes the device sends back out. */
    fun feed(bytes: ByteArray): ByteArray {
        val out = synchronized(device) {
            if (isOver) return@synchronized ByteArray(0)
            buffer += bytes
            if (loader) loaderStep() else commandStep()
        }
        device.fireReboots()
        return out
    }

    /** Frames the device sends on its own (diagnostics), to be called every [DeviceStandIn.diagnosticPeriodMs]. */
    fun spontaneous(): ByteArray = synchronized(device) {
        if (isOver || loader) ByteArray(0) else frames(device.diagnosticLines())
    }

    private fun frames(lines: List<String>): ByteArray {
        val out = ByteArrayOutputStream()
        for (line in lines) {
            out.write(line.toByteArray(CP1251))
            out.write(0)
        }
        return out.toByteArray()
    }

    private fun commandStep(): ByteArray {
        val out = ByteArrayOutputStream()
        while (buffer.isNotEmpty() && !isOver) {
            val gs = if (buffer.startsWith(GS)) gsLength(buffer) else -1
            val (message, used) = when {
                gs == 0 -> break
                gs > 0 -> buffer.copyOf(gs) to (if (buffer.size > gs && buffer[gs] == 0.toByte()) gs + 1 else gs)
                else -> {
                    val end = buffer.indexOf(0, 0)
                    if (end < 0) break
                    buffer.copyOf(end) to end + 1
                }
            }
            buffer = buffer.copyOfRange(used, buffer.size)
            // An empty frame is the host's USB padding byte.
            if (message.isNotEmpty()) out.write(frames(device.answer(message)))
        }
        return out.toByteArray()
    }

    /** Length of a whole `gs` packet at the start of [b] (without the 0x00 end); 0 = incomplete, -1 = not one. */
    private fun gsLength(b: ByteArray): Int {
        var i = GS.size
        // Reads "<digits>," and gives the number; -2 when the bytes end first, -1 when it is not one.
        fun number(): Int {
            val start = i
            while (i < b.size && b[i] in '0'.code..'9'.code) i++
            if (i == b.size) return -2
            if (i == start || b[i] != ','.code.toByte()) return -1
            val n = String(b, start, i - start, Charsets.US_ASCII).toIntOrNull() ?: return -1
            i++
            return n
        }
        val offset = number()
        if (offset < 0) return if (offset == -2) 0 else -1
        val length = number()
        if (length < 0) return if (length == -2) 0 else -1
        if (length == 0) {
            // gs <total>,0,<crc u32>,<name> then the 0x00 end
            if (i + 5 > b.size) return 0
            if (b[i + 4] != ','.code.toByte()) return -1
            val end = b.indexOf(0, i + 5)
            return if (end < 0) 0 else end
        }
        // gs <off>,<len>,<data>,<name>\0<magic><total> then the 0x00 end
        if (i + length >= b.size) return 0
        if (b[i + length] != ','.code.toByte()) return -1
        val nameEnd = b.indexOf(0, i + length + 1)
        if (nameEnd < 0 || nameEnd + 9 > b.size) return 0
        return nameEnd + 9
    }

    private companion object {
        const val REBOOT_GRACE_MS = 300L
    }

    private fun loaderStep(): ByteArray {
        val out = ByteArrayOutputStream()
        while (!isOver) {
            val at = buffer.indexOf(LOADER_REGIME)
            if (at >= 0) {
                buffer = buffer.copyOfRange(at + LOADER_REGIME.size, buffer.size)
                loaderOffset = 0
                image.reset()
                out.write(device.loaderRequest(0))
                continue
            }
            if (loaderOffset < 0) {
                // Only a regime text still arriving is kept.
                buffer = buffer.copyOfRange(maxOf(0, buffer.size - LOADER_REGIME.size + 1), buffer.size)
                break
            }
            if (buffer.size < 2 || (buffer.size < LOADER_REGIME.size && LOADER_REGIME.startsWith(buffer))) break
            val total = le16(buffer, 0)
            if (total < 29) {
                buffer = buffer.copyOfRange(1, buffer.size)
                continue
            }
            if (buffer.size < total) break
            if (Crc16.of(buffer, total - 2) != le16(buffer, total - 2)) {
                buffer = buffer.copyOfRange(1, buffer.size)
                continue
            }
            val page = buffer.copyOf(total)
            buffer = buffer.copyOfRange(total, buffer.size)
            val offset = le32(page, 21).toLong() and 0xFFFFFFFFL
            val size = le16(page, 25)
            if (offset != loaderOffset || 27 + size + 2 != total) {
                out.write(device.loaderRequest(loaderOffset))
                continue
            }
            image.write(page, 27, size)
            loaderOffset += size
            // Firmware number 0 marks the last page.
            if (le16(page, 19) == 0) {
                device.flash(image.toByteArray())
                break
            }
            out.write(device.loaderRequest(loaderOffset))
        }
        return out.toByteArray()
    }
}

/**
 * The BLE link (SPS service): each host message is a Galileo packet
 * `01 | len u16 | 03 IMEI | 04 dev u16 | E0 cmdId u32 | E1 len8 text [| E2 len16 rest] | CRC16`,
 * written in chunks after the magic `41 A4 12 21`; replies come back the same way as
 * notifications of at most [mtu]−3 bytes, carrying the request's command id.
 */
class BleSession internal constructor(private val device: DeviceStandIn) {
    private val bootCount = device.bootCount
    private var buffer = ByteArray(0)
    private var spontaneousId = 0x10000

    /** The ATT MTU agreed with the host. */
    @Volatile var mtu = 23

    /** True once the device rebooted after this session opened: the link is then dropped. */
    val isOver: Boolean get() = device.bootCount != bootCount

    /** One characteristic write in, the notification values to send back out. */
    fun write(chunk: ByteArray): List<ByteArray> {
        val out = synchronized(device) { if (isOver) emptyList() else step(chunk) }
        device.fireReboots()
        return out
    }

    /** Notifications the device sends on its own (diagnostics). */
    fun spontaneous(): List<ByteArray> = synchronized(device) {
        if (isOver) emptyList() else device.diagnosticLines().flatMap { notifications(packet(spontaneousId++, it)) }
    }

    private fun step(chunk: ByteArray): List<ByteArray> {
        buffer += if (chunk.startsWith(BLE_MAGIC)) chunk.copyOfRange(BLE_MAGIC.size, chunk.size) else chunk
        val out = ArrayList<ByteArray>()
        while (!isOver) {
            val start = buffer.indexOf(1, 0)
            if (start < 0) {
                buffer = ByteArray(0)
                break
            }
            buffer = buffer.copyOfRange(start, buffer.size)
            if (buffer.size < 3) break
            val total = 3 + (le16(buffer, 1) and 0x7FFF) + 2
            if (buffer.size < total) break
            val packet = buffer.copyOf(total)
            buffer = buffer.copyOfRange(total, buffer.size)
            if (Crc16.of(packet, total - 2) != le16(packet, total - 2)) continue
            val (cmdId, message) = parse(packet) ?: continue
            device.answer(message).forEach { out += notifications(packet(cmdId, it)) }
        }
        return out
    }

    /** The command id and the concatenated text/binary data of a packet; null when malformed. */
    private fun parse(p: ByteArray): Pair<Int, ByteArray>? {
        val end = p.size - 2
        var i = 3
        var cmdId = 0
        val data = ByteArrayOutputStream()
        while (i < end) {
            val tag = p[i++].toInt() and 0xFF
            val (skip, length) = when (tag) {
                0x03 -> 15 to 0
                0x04 -> 2 to 0
                0xE0 -> 4 to 0
                0xE1, 0xEB -> if (i < end) 1 to (p[i].toInt() and 0xFF) else return null
                0xE2, 0xEC -> if (i + 1 < end) 2 to le16(p, i) else return null
                else -> break
            }
            if (i + skip + length > end) return null
            if (tag == 0xE0) cmdId = le32(p, i)
            data.write(p, i + skip, length)
            i += skip + length
        }
        return cmdId to data.toByteArray()
    }

    private fun packet(cmdId: Int, text: String): ByteArray {
        val t = text.toByteArray(CP1251)
        val body = ByteArrayOutputStream()
        body.write(0x03)
        body.write(device.imei.padEnd(15, '0').take(15).toByteArray(Charsets.US_ASCII))
        body.write(0x04)
        body.write(le(device.settings["ID"]?.toLongOrNull() ?: 0L, 2))
        body.write(0xE0)
        body.write(le(cmdId.toLong(), 4))
        body.write(0xE1)
        body.write(minOf(t.size, 255))
        body.write(t, 0, minOf(t.size, 255))
        if (t.size > 255) {
            body.write(0xE2)
            body.write(le((t.size - 255).toLong(), 2))
            body.write(t, 255, t.size - 255)
        }
        val frame = ByteArrayOutputStream()
        frame.write(0x01)
        frame.write(le(body.size().toLong(), 2))
        frame.write(body.toByteArray())
        val bytes = frame.toByteArray()
        return bytes + le(Crc16.of(bytes).toLong(), 2)
    }

    /** The magic and the first bytes in one notification, then MTU−3 bytes each. */
    private fun notifications(frame: ByteArray): List<ByteArray> {
        val chunk = (mtu - 3).coerceAtLeast(20)
        val first = minOf(frame.size, chunk - BLE_MAGIC.size)
        val out = arrayListOf(BLE_MAGIC + frame.copyOf(first))
        var at = first
        while (at < frame.size) {
            out += frame.copyOfRange(at, minOf(frame.size, at + chunk))
            at += chunk
        }
        return out
    }

    private fun le(value: Long, size: Int) = ByteArray(size).also { putLe(it, 0, value, size) }
}

// Stand-in for a Velmevo device, used by tests and the start command: its state and its replies.
package com.velmevo.configurator.standin.shared

import com.velmevo.configurator.domain.util.Crc16
import com.velmevo.configurator.domain.utils.protocol.Crc32Galileo
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A Velmevo device played in software. Every reply is computed from the state below and the
 * request; [openWire] (USB serial, TCP bridge) and [openBle] give the byte sessions of its links.
 * Change the state before a session starts, or inside `synchronized(device) { }`.
 */
class DeviceStandIn(
    var imei: String = "866104050000017",
    /** PIN asked by `XYZ`; null means none is needed. */
    var pin: String? = null,
) {
    enum class Mode { NORMAL, BOOTLOADER }

    /** Called after the device rebooted into a mode; links drop and come back through it. */
    fun interface RebootListener {
        fun onReboot(mode: Mode)
    }

    /** `HARDVERSION=<baseVersion>,<hardVersion>`: bits 12-15 boot generation, bits 0-11 hard generation. */
    var baseVersion = 1297
    var hardVersion = 3587
    var softVersion = "11.4"
    var commit = "5e2c1d7"
    var bootloaderVersion = "3.1"
    var firmwareTimestamp = 1_700_000_000L
    var compatTimestamp = 1_650_000_000L
    /** Text in the SPECS parentheses: one hex number, or four hex fields `a:b:c:d`. */
    var spec = "1:3F:0:0"
    var description = "TrackingFleet"
    /** The 15 USERSPEC bits, counted from the right. */
    var userSpec = "000000000000001"
    var batteryPercent = 87
    var temperature = 24

    /** Setting commands: `NAME` reads, `NAME <value>` writes; both answer `NAME=<value>`. */
    val settings: MutableMap<String, String> = linkedMapOf("ID" to "1", "APN" to "internet", "PERIOD" to "30")

    /**
     * GETVALUEBYTAG values by tag, as sent: decimal, or `B_<hex>` for Galileo tag bytes. Tags 0x03
     * (IMEI), 0x20 (time) and 0x43 (temperature) are computed when absent here.
     */
    val statusValues: MutableMap<Int, String> = mutableMapOf(
        0x04 to "1",
        0x10 to "0",
        0x30 to "B_000000000000000000",
        0x33 to "B_00000000",
        0x40 to "0",
        0x41 to "12000",
        0x42 to "4100",
    )

    /** cfgdata sections by code 0..6 as TLV bytes (see [tlv]); an absent MAIN (0) is built from [settings]. */
    val cfgSections: MutableMap<Int, ByteArray> = mutableMapOf()

    /** Scripts stored on the device, by name. */
    val scripts: MutableMap<String, ByteArray> = linkedMapOf()
    var scriptCapacity = 64 * 1024
    /** The largest `gs` chunk written at once; a larger one is answered with WRITE ERROR. */
    var scriptMaxChunk = 256
    /** Commands, by their first word in upper case, that the device echoes before its reply. */
    val echoed: MutableSet<String> = mutableSetOf()
    /** Page size the bootloader asks for. */
    var bootloaderPageSize = 256
    /** Period of the spontaneous diagnostic frames in the debug regime. */
    var diagnosticPeriodMs = 1_000L

    @Volatile var mode = Mode.NORMAL
        private set
    @Volatile var bootCount = 0
        private set
    /** Clock time of the last reboot. */
    @Volatile var rebootedAtMs = 0L
        private set
    var debugRegime = false
        private set
    var diagMask = 0L
        private set
    var debugLevel = 2
        private set
    /** Major version named by the last accepted UPGRADE; the bootloader reports it as firmware number. */
    var upgradeMajor = 0
        private set
    /** The image written by the last completed bootloader exchange. */
    var lastFirmware: ByteArray? = null
        private set

    private val started = System.nanoTime()
    private val listeners = CopyOnWriteArrayList<RebootListener>()
    private val pendingReboots = ArrayList<Mode>()
    private var upload: ScriptUpload? = null

    fun addRebootListener(listener: RebootListener) {
        listeners += listener
    }

    fun removeRebootListener(listener: RebootListener) {
        listeners -= listener
    }

    fun openWire(): WireSession = synchronized(this) { WireSession(this) }

    fun openBle(): BleSession = synchronized(this) { BleSession(this) }

    /** Replies to one message from the host: a text command or a binary `gs` packet. Under the lock. */
    internal fun answer(message: ByteArray): List<String> {
        if (mode != Mode.NORMAL) return emptyList()
        if (message.startsWith(GS)) return listOf(scriptPacket(message))
        val text = String(message, CP1251).trim()
        if (text.isEmpty()) return emptyList()
        val word = text.substringBefore(' ').uppercase()
        val args = text.substringAfter(' ', "").trim()
        val reply = when {
            text == CMD_REGIME -> { debugRegime = false; CMD_REGIME }
            text == DEBUG_REGIME -> { debugRegime = true; DEBUG_REGIME }
            word == "XYZ" -> if (pin == null || args == pin) "XYZ OK" else "XYZ FALSE"
            word == "HARDVERSION" -> "HARDVERSION=$baseVersion,$hardVersion"
            word == "SOFTVERSION" ->
                "SOFTVERSION: Soft=$softVersion Commit=$commit Bootloader=$bootloaderVersion Ts=$firmwareTimestamp"
            word == "SPECS" -> "SPECS:$baseVersion($spec);$description;HARDID=$baseVersion,$hardVersion"
            word == "USERSPEC" -> "USERSPEC=$userSpec;"
            word == "IMEI" -> "IMEI=$imei"
            word == "STATUS" ->
                "STATUS: Soft=$softVersion Hard=$baseVersion,$hardVersion IMEI=$imei Power=${statusValue(0x41)}mV"
            word == "COMPATTIMESTAMP" -> "COMPATTIMESTAMP: Min=$compatTimestamp"
            word == "GETVALUEBYTAG" -> valuesByTag(args)
            word == "DIAG" -> { args.toLongOrNull()?.let { diagMask = it }; "DIAG=$diagMask" }
            word == "DEBUGLEVEL" -> { args.toIntOrNull()?.let { debugLevel = it }; "DEBUGLEVEL=$debugLevel" }
            word == "CFGDATA" -> cfgInfo()
            word.startsWith("CFGDATA") -> cfgChunk(text)
            word == "SCRIPT" -> scriptList()
            word == "CLEARSCRIPT" -> clearScript(args)
            word == "UPGRADE" -> upgrade(args)
            else -> setting(word, args) ?: "Unrecognized command"
        }
        return if (word in echoed) listOf(text, reply) else listOf(reply)
    }

    private fun statusValue(tag: Int): String? = statusValues[tag] ?: when (tag) {
        0x03 -> "B_" + hex(imei.toByteArray(Charsets.US_ASCII))
        0x20 -> (System.currentTimeMillis() / 1000).toString()
        0x43 -> temperature.toString()
        else -> null
    }

    /** `GETVALUEBYTAG 0x10,0x20` → `GETVALUEBYTAG 0x00010=0,0x00020=…`; unknown tags are left out. */
    private fun valuesByTag(args: String): String = "GETVALUEBYTAG " + args.split(',').mapNotNull { id ->
        val tag = id.trim().removePrefix("0x").removePrefix("0X").toIntOrNull(16) ?: return@mapNotNull null
        statusValue(tag)?.let { "0x%05X=%s".format(tag, it) }
    }.joinToString(",")

    private fun setting(word: String, args: String): String? {
        val key = settings.keys.firstOrNull { it.equals(word, ignoreCase = true) } ?: return null
        if (args.isNotEmpty()) settings[key] = args
        return "$key=${settings[key]}"
    }

    private fun cfgSection(code: Int): ByteArray = cfgSections[code]
        ?: if (code == 0) tlv(settings.values.mapIndexed { i, v -> (i + 1) to v.toByteArray(CP1251) }) else ByteArray(0)

    /** Every section as `<code>=<crc32 hex>,<size>,<entries>`; an empty one gives `FFFFFFFF,0,0`. */
    private fun cfgInfo(): String = "CFGDATA:" + (0..6).joinToString(";") { code ->
        val bytes = cfgSection(code)
        "$code=${crcHex(bytes)},${bytes.size},${tlvCount(bytes)}"
    }

    /** `CFGDATA<seq> <code>,<offset>,<len>` → `CFGDATA<seq>: <code>,<offset>,<actual>,<crc>,<base64>`. */
    private fun cfgChunk(text: String): String {
        val m = CFG_CHUNK.matchEntire(text) ?: return "Unrecognized command"
        val (seq, codeText, offsetText, lengthText) = m.destructured
        val code = codeText.toInt()
        if (code !in 0..6) return "CFGDATA$seq: Error, no section $code"
        val bytes = cfgSection(code)
        val offset = offsetText.toInt().coerceAtMost(bytes.size)
        val part = bytes.copyOfRange(offset, minOf(bytes.size, offset + lengthText.toInt()))
        return "CFGDATA$seq: $code,$offset,${part.size},${crcHex(part)},${Base64.getEncoder().encodeToString(part)}"
    }

    private fun scriptList(): String =
        if (scripts.isEmpty()) "SCRIPT:Nothing"
        else "SCRIPT:" + scripts.entries.joinToString(";") { "${it.key},${it.value.size}" }

    private fun clearScript(name: String): String {
        if (name.isEmpty()) {
            scripts.clear()
            return "CLEARSCRIPT: all scripts erased"
        }
        val key = scripts.keys.firstOrNull { it.equals(name, ignoreCase = true) }
            ?: return "CLEARSCRIPT $name: not found"
        scripts.remove(key)
        return "CLEARSCRIPT $key: erased"
    }

    /**
     * `gs <off>,<len>,<data>,<name>\0<magic u32><total u32>` stores a chunk;
     * `gs <total>,0,<crc32 u32>,<name>` ends the upload. Numbers in the reply echo the request.
     */
    private fun scriptPacket(p: ByteArray): String {
        var i = GS.size
        fun number(): Int? {
            val start = i
            while (i < p.size && p[i] in DIGITS) i++
            if (i == start || i >= p.size || p[i] != COMMA) return null
            return String(p, start, i - start, Charsets.US_ASCII).toIntOrNull().also { i++ }
        }
        val offset = number() ?: return "gs: Error, bad packet"
        val length = number() ?: return "gs $offset: Error, bad packet"
        if (length == 0) {
            if (i + 5 > p.size || p[i + 4] != COMMA) return "gs $offset,0,Error, bad packet"
            val crc = le32(p, i)
            val end = p.indexOf(0, i + 5).let { if (it < 0) p.size else it }
            return finishScript(offset, crc, String(p, i + 5, end - i - 5, CP1251))
        }
        if (i + length >= p.size || p[i + length] != COMMA) return "gs $offset,0,Error, bad packet"
        val data = p.copyOfRange(i, i + length)
        val nameStart = i + length + 1
        val nameEnd = p.indexOf(0, nameStart)
        if (nameEnd < 0 || nameEnd + 9 > p.size) return "gs $offset,0,Error, bad packet"
        if (le32(p, nameEnd + 1) != SCRIPT_MAGIC) return "gs $offset,0,Error, bad packet"
        return scriptChunk(offset, data, String(p, nameStart, nameEnd - nameStart, CP1251), le32(p, nameEnd + 5))
    }

    private fun scriptChunk(offset: Int, data: ByteArray, name: String, total: Int): String {
        val othersSize = scripts.filterKeys { !it.equals(name, ignoreCase = true) }.values.sumOf { it.size }
        if (data.size > scriptMaxChunk || othersSize + total > scriptCapacity) return "gs $offset,0,WRITE ERROR"
        if (offset == 0) upload = ScriptUpload(name, total)
        val up = upload
        if (up == null || up.name != name || up.total != total || up.data.size() != offset) {
            return "gs $offset,0,OFFSET ERROR"
        }
        up.data.write(data)
        return "gs $offset,${data.size},OK"
    }

    private fun finishScript(total: Int, crc: Int, name: String): String {
        val up = upload
        val data = up?.data?.toByteArray()
        return when {
            up == null || data == null || up.name != name || up.total != total || data.size != total ->
                "gs $total,0,SIZE ERROR"
            Crc32Galileo.calculate(data) != crc -> "gs $total,0,CRC ERROR"
            else -> {
                scripts.keys.firstOrNull { it.equals(name, ignoreCase = true) }?.let { scripts.remove(it) }
                scripts[name] = data
                upload = null
                "gs $total,0,OK"
            }
        }
    }

    /** `UPGRADE <major> usb[ force]`: answers, then reboots into the USB bootloader. */
    private fun upgrade(args: String): String {
        val parts = args.split(' ').filter { it.isNotEmpty() }
        val major = parts.getOrNull(0)?.toIntOrNull() ?: return "UPGRADE: Error, no version"
        val via = parts.getOrNull(1)?.lowercase() ?: "usb"
        if (via != "usb") return "UPGRADE: upgrade over $via not supported"
        upgradeMajor = major
        reboot(Mode.BOOTLOADER)
        return "UPGRADE $major $via: OK"
    }

    private fun reboot(to: Mode) {
        mode = to
        rebootedAtMs = System.currentTimeMillis()
        bootCount++
        debugRegime = false
        upload = null
        pendingReboots += to
    }

    /** Tells the listeners about reboots; called by sessions after they left the lock. */
    internal fun fireReboots() {
        val due = synchronized(this) { pendingReboots.toList().also { pendingReboots.clear() } }
        for (m in due) listeners.forEach { it.onReboot(m) }
    }

    /** One frame per enabled DIAG bit while the debug regime is on. Under the lock. */
    internal fun diagnosticLines(): List<String> {
        if (mode != Mode.NORMAL || !debugRegime || diagMask == 0L) return emptyList()
        val uptimeMs = (System.nanoTime() - started) / 1_000_000
        return (0 until 64).filter { (diagMask ushr it) and 1L == 1L }.map { "[$uptimeMs] ch$it lvl$debugLevel" }
    }

    /** A 29-byte bootloader request for the page at [offset]. Under the lock. */
    internal fun loaderRequest(offset: Long): ByteArray {
        val r = ByteArray(29)
        putLe(r, 0, 29L, 2)
        putLe(r, 2, hardVersion.toLong(), 2)
        imei.toByteArray(Charsets.US_ASCII).let { it.copyInto(r, 4, 0, minOf(15, it.size)) }
        putLe(r, 19, upgradeMajor.toLong(), 2)
        putLe(r, 21, offset, 4)
        putLe(r, 25, bootloaderPageSize.toLong(), 2)
        putLe(r, 27, Crc16.of(r, 27).toLong(), 2)
        return r
    }

    /** Writes the received image and reboots; a valid header (magic 0x5347) sets the version. Under the lock. */
    internal fun flash(image: ByteArray) {
        lastFirmware = image
        if (image.size >= 24 && le16(image, 0) == 0x5347) {
            val v = le32(image, 12).toLong() and 0xFFFFFFFFL
            softVersion = "${(v ushr 21) and 0x1FF}.${(v ushr 12) and 0x1FF}"
            firmwareTimestamp = le32(image, 16).toLong() and 0xFFFFFFFFL
        }
        reboot(Mode.NORMAL)
    }

    private class ScriptUpload(val name: String, val total: Int) {
        val data = ByteArrayOutputStream()
    }

    companion object {
        val CP1251: Charset = Charset.forName("windows-1251")
        const val CMD_REGIME = "<CMD REGIME 192837465>"
        const val DEBUG_REGIME = "<DEBUG REGIME 192837465>"
        val LOADER_REGIME: ByteArray = "<LOADER REGIME 192837465>".toByteArray(Charsets.US_ASCII)
        /** Prefix of a BLE write and of a BLE notification message. */
        val BLE_MAGIC = byteArrayOf(0x41, 0xA4.toByte(), 0x12, 0x21)
        private const val SCRIPT_MAGIC = 0x2212A441
        internal val GS = "gs ".toByteArray(Charsets.US_ASCII)
        private val CFG_CHUNK = Regex("""CFGDATA(\d{1,9})\s+(\d{1,9}),(\d{1,9}),(\d{1,9})""", RegexOption.IGNORE_CASE)
        private const val COMMA = ','.code.toByte()
        private val DIGITS = '0'.code.toByte()..'9'.code.toByte()

        /** TLV bytes `[tag u16 LE][len u8][value]…` closed by the tag `FFFF`, as cfgdata carries them. */
        fun tlv(entries: List<Pair<Int, ByteArray>>): ByteArray {
            val out = ByteArrayOutputStream()
            for ((tag, value) in entries) {
                val v = value.copyOf(minOf(value.size, 255))
                out.write(tag and 0xFF); out.write((tag ushr 8) and 0xFF); out.write(v.size); out.write(v)
            }
            out.write(0xFF); out.write(0xFF); out.write(0)
            return out.toByteArray()
        }

        private fun tlvCount(data: ByteArray): Int {
            var pos = 0
            var count = 0
            while (pos + 3 <= data.size && data[pos] != 0xFF.toByte()) {
                pos += 3 + (data[pos + 2].toInt() and 0xFF)
                if (pos <= data.size) count++
            }
            return count
        }

        private fun crcHex(data: ByteArray) = "%08X".format(Crc32Galileo.calculate(data))

        internal fun hex(data: ByteArray) = data.joinToString("") { "%02X".format(it) }

        internal fun le16(b: ByteArray, at: Int) = (b[at].toInt() and 0xFF) or ((b[at + 1].toInt() and 0xFF) shl 8)

        internal fun le32(b: ByteArray, at: Int) = le16(b, at) or (le16(b, at + 2) shl 16)

        internal fun putLe(b: ByteArray, at: Int, value: Long, size: Int) {
            for (k in 0 until size) b[at + k] = ((value ushr (8 * k)) and 0xFF).toByte()
        }

        internal fun ByteArray.startsWith(prefix: ByteArray) =
            size >= prefix.size && prefix.indices.all { this[it] == prefix[it] }

        internal fun ByteArray.indexOf(value: Byte, from: Int): Int {
            for (i in from until size) if (this[i] == value) return i
            return -1
        }

        internal fun ByteArray.indexOf(seq: ByteArray, from: Int = 0): Int {
            for (i in from..size - seq.size) if (seq.indices.all { this[i + it] == seq[it] }) return i
            return -1
        }
    }
}

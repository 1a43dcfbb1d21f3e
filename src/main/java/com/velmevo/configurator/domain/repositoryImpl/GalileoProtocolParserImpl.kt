/*
 * Builds and parses binary command packets made of a 0x01 header byte, a two-byte little-endian
 * payload length, a payload of tagged fields and a two-byte checksum. encodeCommand turns text
 * into windows-1251 bytes and passes them to encode, as encodeBinaryCommand does with raw bytes.
 * encode writes the IMEI, device number, command ID and command data tags, frames them and appends
 * the checksum from calculateCrcByte. parseCommandResponse walks an incoming payload tag by tag,
 * collects the command ID and text segments, and returns null on a bad header, a cut-off field or
 * a missing command ID.
 */
package com.velmevo.configurator.domain.repositoryImpl

import com.velmevo.configurator.domain.models.CommandResponse
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.parser.GalileoProtocolParserRepository

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.Charset

import javax.inject.Inject

class GalileoProtocolParserImpl @Inject constructor(private val log: LoggerRepository) :
    GalileoProtocolParserRepository {

    val LOG_TAG = "GalileoCommandProtocol"
    /**
     * Text goes through this single-byte code page in both directions, so one character is one
     * byte and the 255-byte split in encode never cuts a character in half.
     */
    private val cp1251 = Charset.forName("windows-1251")

    /**
     * Trims a "GETVALUEBYTAG a,b,c" command to at most maxTags comma-separated tags and then
     * removes the first dropFirst of them. For example, "GETVALUEBYTAG a,b,c" with maxTags 2 and
     * dropFirst 1 gives "GETVALUEBYTAG b". Other commands, and the bare keyword with no trailing
     * space, come back unchanged.
     */
    private fun limitTagsInCommand(command: String, maxTags: Int = 10, dropFirst: Int = 0): String {
        if (!command.startsWith("GETVALUEBYTAG")) return command

        if (command.contains("GETVALUEBYTAG ")) {
            val tagsPart = command.substringAfter("GETVALUEBYTAG ")
            // split always returns at least one element, so firstTags is never empty. A trailing
            // comma adds an empty tag that is kept.
            val tags = tagsPart.split(",")

            log.d(LOG_TAG, "📊 Total tags in command: ${tags.size}, take max: $maxTags, drop first: $dropFirst")

            // Берём максимум maxTags (например, 10)
            val firstTags = tags.take(maxTags)
            log.d(LOG_TAG, "📋 First $maxTags tags: ${firstTags.joinToString(", ")}")

            // Если нужно пропустить первые тэги
            if (dropFirst > 0 && dropFirst < firstTags.size) {
                val tagsToRemove = firstTags.take(dropFirst)
                val remainingTags = firstTags.drop(dropFirst)

                log.d(LOG_TAG, "⏭️ Dropping first $dropFirst tags: ${tagsToRemove.joinToString(", ")}")
                log.d(LOG_TAG, "✅ Remaining tags: ${remainingTags.size} tags: ${remainingTags.joinToString(", ")}")

                // Формируем команду только из оставшихся тэгов
                return "GETVALUEBYTAG " + remainingTags.joinToString(",")
            } else if (dropFirst >= firstTags.size) {
                log.d(LOG_TAG, "❌ Drop count ($dropFirst) >= available tags (${firstTags.size}), returning empty")
                return "GETVALUEBYTAG "
            }

            log.d(LOG_TAG, "✅ No dropping, returning all $maxTags tags")
            return "GETVALUEBYTAG " + firstTags.joinToString(",")
        }

        return command
    }

    /**
     * The head keeps the separating space, so head + tail rebuilds the input. For example, "SET X"
     * gives ("SET ", "X"), and a command with no space gives (command, "").
     */
    private fun splitAtFirstSpace(command: String): Pair<String, String> {
        val spaceIndex = command.indexOf(' ')
        if (spaceIndex == -1) return command to ""
        val head = command.substring(0, spaceIndex + 1)
        val tail = command.substring(spaceIndex + 1)
        return head to tail
    }

    override fun encodeCommand(
        imei: String,
        deviceId: Int,
        commandId: Int,
        command: String
    ): ByteArray {
        val commandBytes = command.toByteArray(cp1251)
        return encode(imei, deviceId, commandId, commandBytes)
    }

    override fun encodeBinaryCommand(
        imei: String, deviceId: Int, commandId: Int, command: ByteArray
    ): ByteArray {
        return encode(imei, deviceId, commandId, command)
    }

    /**
     * Payload order is 0x03 IMEI, 0x04 device number, 0xE0 command ID, then 0xE1 and, when needed,
     * 0xE2 data. Each fixed field uses 1 + n bytes, so for a 10-byte command the payload is 16 + 3
     * + 5 + 12 = 36 bytes.
     */
    @OptIn(ExperimentalStdlibApi::class)
    private fun encode(
        imei: String,
        deviceId: Int,
        commandId: Int,
        cmdBytes: ByteArray
    ): ByteArray {
        val payload = ByteArrayOutputStream()

        // --- IMEI ---
        payload.write(0x03)
        // A short IMEI is padded with '0' and a long one is cut, so this field is always exactly
        // 15 bytes.
        payload.write(imei.padEnd(15, '0').take(15).toByteArray(Charsets.US_ASCII))

        // --- Device number (2 байта) ---
        payload.write(0x04)
        // Only the two low-order bytes are kept, so 0x12345 is written as 45 23.
        payload.write(deviceId.toByteArrayLE(2))

        // --- Command ID (4 байта) ---
        payload.write(0xE0)
        payload.write(commandId.toByteArrayLE(4))

        // --- Command data ---
        if (cmdBytes.size <= 255) {
            payload.write(0xE1)
            payload.write(cmdBytes.size.toByteArrayLE(1))
            payload.write(cmdBytes)
        } else {
            val cmd1 = cmdBytes.copyOfRange(0, 255)
            val cmd2 = cmdBytes.copyOfRange(255, cmdBytes.size)

            payload.write(0xE1)
            payload.write(cmd1.size.toByteArrayLE(1))
            payload.write(cmd1)

            payload.write(0xE2)
            payload.write(cmd2.size.toByteArrayLE(2))
            payload.write(cmd2)
        }

        val payloadBytes = payload.toByteArray()
        val payloadLength = payloadBytes.size

        // --- Header ---
        val packet = ByteArrayOutputStream()
        packet.write(0x01)
        // The length counts only the payload, not the header or the checksum. A 36-byte payload
        // gives 24 00.
        packet.write(payloadLength.toByteArrayLE(2))
        packet.write(payloadBytes)

        // --- CRC ---
        val packetWithoutCrc = packet.toByteArray()
        // The checksum covers the header, the length and the payload, and is appended low byte
        // first.
        val crc = calculateCrcByte(packetWithoutCrc)
        packet.write(crc)

        val packetBytes = packet.toByteArray()

        log.d(
            LOG_TAG,
            "Encoded: cmdBytes=${cmdBytes.size} payloadBytes=${payloadBytes.size} packetTotal=${packet.size()}"
        )
        log.d(LOG_TAG, "Hex to send: ${packetBytes.toHexString().chunked(2).joinToString(" ")}")

        return packetBytes
    }

    @Throws(IOException::class)
    override fun parseCommandResponse(packet: ByteArray): CommandResponse? {
        // Проверка заголовка
        if (packet.size < 4 || packet[0] != 0x01.toByte()) {
            log.d("Parser", "⚠️ Packet header invalid or too short")
            return null
        }

        // Читаем длину payload (2 байта, little endian)
        val payloadLength =
            (packet[1].toInt() and 0xFF) or ((packet[2].toInt() and 0x7F) shl 8)

        // payloadStart = индекс 3 (после заголовка)
        val payloadStart = 3
        // payloadEnd (не включительно)
        val payloadEnd = payloadStart + payloadLength
        // totalExpectedLength = 3 (header) + payloadLength + 2 (CRC)
        val totalExpectedLength = 3 + payloadLength + 2

        // The length check counts the two checksum bytes, but parsing stops at payloadEnd, so the
        // checksum itself is never read.
        if (packet.size < totalExpectedLength) {
            log.d("Parser", "⚠️ Packet too short: got ${packet.size}, expected $totalExpectedLength")
            return null
        }

        var imei: String? = null
        var commandId = -1
        var deviceNumber: Int? = null
        val textData = ByteArrayOutputStream()
        val binaryData = ByteArrayOutputStream()

        var i = payloadStart
        log.d("Parser", "📥 Parsing packet: ${packet.joinToString(" ") { "%02X".format(it) }} (size=${packet.size}, payloadLen=$payloadLength)")

        while (i < payloadEnd) {
            val tag = packet[i].toInt() and 0xFF
            // Every field reader below starts at i on its first data byte or length byte. Each one
            // checks its bytes against payloadEnd before reading, so a field that runs past the
            // payload returns null instead of throwing.
            i++ // переходим к первому байту данных или к длине

            when (tag) {
                0x03 -> { // IMEI (15 ASCII байт)
                    val end = i + 15
                    if (end > payloadEnd) {
                        log.d("Parser", "⚠️ Not enough bytes for IMEI")
                        return null
                    }
                    // When the IMEI tag appears more than once, the last value wins. The same
                    // holds for the device number and the command ID.
                    imei = String(packet.copyOfRange(i, end), Charsets.US_ASCII)
                    log.d("Parser", "🔑 IMEI = $imei")
                    i = end
                }

                0x04 -> { // DEVICE NUMBER (2 байта little endian)
                    if (i + 2 > payloadEnd) {
                        log.d("Parser", "⚠️ Not enough bytes for device number")
                        return null
                    }
                    val b0 = packet[i].toInt() and 0xFF
                    val b1 = packet[i + 1].toInt() and 0xFF
                    deviceNumber = b0 or (b1 shl 8)
                    log.d("Parser", "📟 Device number = $deviceNumber")
                    i += 2
                }

                0xE0 -> { // COMMAND ID (4 байта little endian)
                    if (i + 4 > payloadEnd) {
                        log.d("Parser", "⚠️ Not enough bytes for command ID")
                        return null
                    }
                    val b0 = packet[i].toInt() and 0xFF
                    val b1 = packet[i + 1].toInt() and 0xFF
                    val b2 = packet[i + 2].toInt() and 0xFF
                    val b3 = packet[i + 3].toInt() and 0xFF
                    // Assembled as a signed Int, so a high byte of 0x80 or more gives a negative
                    // ID.
                    commandId = b0 or (b1 shl 8) or (b2 shl 16) or (b3 shl 24)
                    log.d("Parser", "🆔 Command ID = $commandId")
                    i += 4
                }

                0xE1 -> { // TEXT PART 1 (len: 1 байт)
                    if (i >= payloadEnd) {
                        log.d("Parser", "⚠️ No length byte for tag 0xE1")
                        return null
                    }
                    val len = packet[i].toInt() and 0xFF
                    i++
                    if (i + len > payloadEnd) {
                        log.d("Parser", "⚠️ Not enough bytes for 0xE1 data (need $len)")
                        return null
                    }
                    val seg = packet.copyOfRange(i, i + len)
                    textData.write(seg)
                    log.d("Parser", "📝 Tag 0xE1 (text, len=$len): ${String(seg, cp1251)}")
                    i += len
                }

                // 0xEC is read exactly like 0xE2. Segments from all text tags are joined in packet
                // order.
                0xE2, 0xEC -> { // TEXT PART 2 (len: 2 байта little endian)
                    if (i + 2 > payloadEnd) {
                        log.d("Parser", "⚠️ Not enough bytes for tag 0xE2 length")
                        return null
                    }
                    val l0 = packet[i].toInt() and 0xFF
                    val l1 = packet[i + 1].toInt() and 0xFF
                    val len = l0 or (l1 shl 8)
                    i += 2

                    if (i + len > payloadEnd) {
                        log.d("Parser", "⚠️ Not enough bytes for 0xE2 data (need $len)")
                        return null
                    }
                    val seg = packet.copyOfRange(i, i + len)
                    textData.write(seg)
                    log.d("Parser", "📝 Tag 0xE2 (text continuation, len=$len): ${String(seg, cp1251)}")
                    i += len
                }

                // Binary bytes are collected here but show up only as a byte count in the final
                // log line. The returned response carries just the ID and the text.
                0xEB -> { // BINARY DATA (len: 1 байт)
                    if (i >= payloadEnd) {
                        log.d("Parser", "⚠️ No length byte for tag 0xEB")
                        return null
                    }
                    val len = packet[i].toInt() and 0xFF
                    i++
                    if (i + len > payloadEnd) {
                        log.d("Parser", "⚠️ Not enough bytes for 0xEB data (need $len)")
                        return null
                    }
                    val seg = packet.copyOfRange(i, i + len)
                    binaryData.write(seg)
                    log.d("Parser", "📦 Tag 0xEB (binary 8-bit, len=$len): ${seg.joinToString(" ") { "%02X".format(it) }}")
                    i += len
                }

                else -> {
                    // An unknown tag has no known length, so parsing cannot go on. The fields read
                    // so far are kept, and the result still depends on whether a command ID was
                    // found.
                    log.d("Parser", "⚠️ Unknown tag 0x${tag.toString(16)} at index ${i - 1}, stopping")
                    break
                }
            }
        }

        // -1 marks "no 0xE0 tag seen", so a packet without a command ID yields null even if it
        // holds text.
        if (commandId == -1) {
            log.d("Parser", "⚠️ Command ID not found in packet")
            return null
        }

        // Decoding happens once on the joined bytes, so text split across 0xE1 and 0xE2 comes back
        // as one string.
        val resultText = String(textData.toByteArray(), cp1251)
        val resultBinary = binaryData.toByteArray().takeIf { it.isNotEmpty() }

        log.d("Parser", "✅ Parsed: commandId=$commandId, imei=$imei, device=$deviceNumber, text='$resultText'${if (resultBinary != null) ", binary=${resultBinary.size} bytes" else ""}")

        return CommandResponse(
            commandId = commandId,
            text = resultText
        )
    }

    /**
     * Reads four bytes starting at index as a little-endian Int. The caller must make sure index +
     * 3 is inside the array.
     */
    private fun leToInt(data: ByteArray, index: Int): Int =
        (data[index].toInt() and 0xFF) or
                ((data[index + 1].toInt() and 0xFF) shl 8) or
                ((data[index + 2].toInt() and 0xFF) shl 16) or
                ((data[index + 3].toInt() and 0xFF) shl 24)

    /**
     * Inverse of leToInt, lowest byte first. For example, 0x01020304 gives 04 03 02 01.
     */
    private fun intToLe(value: Int): ByteArray = byteArrayOf(
        (value and 0xFF).toByte(),
        ((value shr 8) and 0xFF).toByte(),
        ((value shr 16) and 0xFF).toByte(),
        ((value shr 24) and 0xFF).toByte()
    )

    /**
     * The buffer is little-endian, so the first size bytes are the low-order ones. For example,
     * 0x1234 with size 2 gives 34 12, and higher bytes are dropped. A size outside 1..4 throws
     * IllegalArgumentException.
     */
    fun Int.toByteArrayLE(size: Int = 4): ByteArray {
        require(size in 1..4) { "Размер должен быть от 1 до 4 байт" }
        val bytes = ByteBuffer.allocate(4)
            .order(ByteOrder.LITTLE_ENDIAN)
            .putInt(this)
            .array()
        return bytes.copyOfRange(0, size)
    }

    /**
     * Uses the CRC-16/MODBUS parameters: initial value 0xFFFF, reflected polynomial 0xA001 and no
     * final XOR. The result is returned as an Int.
     */
    private fun crc16(data: ByteArray): Int {
        var crc = 0xFFFF
        for (b in data) {
            crc = crc xor (b.toInt() and 0xFF)
            repeat(8) {
                crc = if (crc and 1 != 0) (crc ushr 1) xor 0xA001 else crc ushr 1
            }
        }
        return crc and 0xFFFF
    }

    /**
     * Same CRC as crc16, returned as two bytes with the low byte first, which is the order encode
     * appends.
     */
    fun calculateCrcByte(data: ByteArray): ByteArray {
        var crc = 0xFFFF
        for (b in data) {
            crc = crc xor (b.toInt() and 0xFF)
            repeat(8) {
                crc = if (crc and 1 != 0) (crc ushr 1) xor 0xA001 else crc ushr 1
            }
        }
        val result = ByteArray(2)
        result[0] = (crc and 0xFF).toByte()
        // crc never goes above 0xFFFF here, so shifting right by 8 leaves exactly the high byte.
        result[1] = (crc shr 8).toByte()
        return result
    }
}

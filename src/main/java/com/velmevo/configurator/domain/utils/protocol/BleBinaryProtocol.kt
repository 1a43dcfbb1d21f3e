/*
 * Builds outgoing command packets and parses incoming responses. A frame is a type byte, then a
 * little-endian 16-bit payload length, then a payload of tag-prefixed fields, then a little-endian
 * Crc16 over the type, length and payload. Outgoing packets have no marker. Incoming data is
 * scanned for the 4-byte BT_MAGIC, which precedes the type byte. The payload fields are IMEI,
 * device ID, command ID and command text, and the text uses a 1-byte or 2-byte length.
 */
package com.velmevo.configurator.domain.utils.protocol

import com.velmevo.configurator.domain.util.Crc16
import java.nio.ByteBuffer
import java.nio.ByteOrder

object BleBinaryProtocol {
    const val BT_MAGIC = 0x2112A441L
    const val PACKET_TYPE_DATA: Byte = 0x01

    const val TAG_IMEI: Byte = 0x03
    const val TAG_DEVICE_ID: Byte = 0x04

    val TAG_COMMAND_ID: Byte = 0xE0.toByte()
    val TAG_CMD8: Byte = 0xE1.toByte()
    val TAG_CMD16: Byte = 0xE2.toByte()


    const val ZERO_IMEI = "000000000000000"
    const val IMEI_SIZE = 15
    private const val BT_MAGIC_SIZE = 4

    fun createCommandPacket(command: String, imei: String = ZERO_IMEI, deviceId : Int = 0, commandId: Int = 0): ByteArray {
        val cmdBytes = command.toByteArray(Charsets.UTF_8)
        val cmdLen = cmdBytes.size
        // Text longer than 255 bytes needs the 16-bit length form, e.g. 300 bytes uses TAG_CMD16.
        val useCmd16 = cmdLen > 0xFF

        // An empty command omits the text field entirely.
        val cmdTlvSize = if (cmdLen > 0) if (useCmd16) (1 + 2 + cmdLen) else (1 + 1 + cmdLen) else 0

        // The fixed fields take 16 + 3 + 5 = 24 bytes. The command "AT" adds 4, giving a payload
        // of 28 and a packet of 33.
        val payloadSize = (1 + IMEI_SIZE) + (1 + 2) + (1 + 4) + cmdTlvSize
        val packetSize = 3 + payloadSize + 2

        val buffer = ByteBuffer.allocate(packetSize).order(ByteOrder.LITTLE_ENDIAN)

        buffer.put(PACKET_TYPE_DATA)
        buffer.putShort(payloadSize.toShort())

        buffer.put(TAG_IMEI)
        // Short IMEIs are padded with zero bytes and long ones are cut to 15 characters, so the
        // field is always 15 bytes.
        buffer.put(imei.padEnd(IMEI_SIZE, '\u0000').substring(0, IMEI_SIZE).toByteArray(Charsets.US_ASCII))

        // --- 1. Device ID tag (0x04) ---
        buffer.put(TAG_DEVICE_ID)
        buffer.putShort(deviceId.toShort())

        // --- 2. Command tag (0xE0) ---
        buffer.put(TAG_COMMAND_ID)
        buffer.putInt(commandId)

        // --- 3. Command payload tag (0xE1 или 0xE2) ---
        if (cmdLen > 0) {
            if (useCmd16) {
                buffer.put(TAG_CMD16)
                buffer.putShort(cmdLen.toShort())
            } else {
                buffer.put(TAG_CMD8)
                buffer.put(cmdLen.toByte())
            }
            buffer.put(cmdBytes)
        }

        // --- 4. CRC ---
        val crcPacketSize = 3 + payloadSize
        // The CRC covers the type, length and payload, which is everything written so far.
        val dataForCrc = buffer.array().copyOfRange(0, crcPacketSize)
        val crc = Crc16.of(dataForCrc)
        buffer.putShort(crc.toShort())

        return buffer.array()
    }

    fun parseResponsePacket(data: ByteArray): String? {
        val (cmd, _) = parseResponsePacketWithOffset(data) ?: return null
        return cmd
    }

    /**
     * Returns the command text, or null, paired with the index at which to resume scanning. A null
     * result overall means no marker was found or the packet is incomplete.
     */
    fun parseResponsePacketWithOffset(data: ByteArray): Pair<String?, Int>? {
        val packetStart = findMagic(data) ?: return null
        val typeIndex = packetStart + BT_MAGIC_SIZE
        if (typeIndex + 3 > data.size) return null

        val packetType = data[typeIndex]
        val payloadLength = readUInt16LE(data, typeIndex + 1)
        val payloadStart = typeIndex + 3
        val payloadEnd = payloadStart + payloadLength
        val packetEnd = payloadEnd + 2

        if (packetEnd > data.size) return null

        // Non-data packets are skipped whole and yield no text.
        if (packetType != PACKET_TYPE_DATA) return Pair(null, packetEnd)

        val crcPacketSize = 3 + payloadLength
        val dataForCrc = data.copyOfRange(typeIndex, typeIndex + crcPacketSize)
        val crcReceived = readUInt16LE(data, payloadEnd)
        val crcExpected = Crc16.of(dataForCrc)

        // On a CRC mismatch the resume index is just past the marker, so a rescan starts after
        // this damaged or false frame.
        if (crcExpected != crcReceived) return Pair(null, typeIndex)

        var offset = payloadStart
        var response: String? = null

        // Fields are walked in order, and if several text fields appear the last one wins. An
        // unknown tag stops the walk but keeps any text already found.
        while (offset < payloadEnd && offset < data.size) {
            val tag = data[offset++]
            when (tag) {
                TAG_IMEI -> offset += IMEI_SIZE
                TAG_DEVICE_ID -> offset += 2
                TAG_COMMAND_ID -> offset += 4
                TAG_CMD8 -> {
                    // A truncated length or text ends the walk without reading past the payload.
                    if (offset >= payloadEnd) break
                    val len = data[offset++].toInt() and 0xFF
                    if (offset + len > payloadEnd) break
                    response = String(data, offset, len, Charsets.UTF_8)
                    offset += len
                }
                TAG_CMD16 -> {
                    if (offset + 2 > payloadEnd) break
                    val len = readUInt16LE(data, offset)
                    offset += 2
                    if (offset + len > payloadEnd) break
                    response = String(data, offset, len, Charsets.UTF_8)
                    offset += len
                }
                else -> break
            }
        }

        return Pair(response, packetEnd)
    }

    private fun findMagic(data: ByteArray): Int? {
        if (data.size < BT_MAGIC_SIZE) return null
        for (i in 0..(data.size - BT_MAGIC_SIZE)) {
            // Bytes are combined little-endian to match BT_MAGIC.
            val magic = (data[i].toLong() and 0xFF) or
                    ((data[i + 1].toLong() and 0xFF) shl 8) or
                    ((data[i + 2].toLong() and 0xFF) shl 16) or
                    ((data[i + 3].toLong() and 0xFF) shl 24)
            if (magic == BT_MAGIC) return i
        }
        return null
    }

    private fun readUInt16LE(data: ByteArray, offset: Int): Int {
        return (data[offset].toInt() and 0xFF) or
                ((data[offset + 1].toInt() and 0xFF) shl 8)
    }
}

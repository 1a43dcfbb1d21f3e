/*
 * Reassembles framed packets from a stream of byte chunks. Each call to append strips a leading
 * magic prefix from the chunk, appends the rest to a buffer kept across calls, and returns every
 * complete packet now in that buffer. A packet starts with byte 0x01, then a length field, and
 * ends with two trailing CRC bytes. Bytes of an incomplete packet stay buffered for the next chunk
 * until reset clears them.
 */
package com.velmevo.configurator.domain.repositoryImpl

import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.ble.PacketAssemblerRepository
import javax.inject.Inject

class GalileoPacketAssemblerImpl @Inject constructor(
    private val log: LoggerRepository
) : PacketAssemblerRepository {

    private val LOG_TAG = "PacketAssembler"

    private val buffer = mutableListOf<Byte>()

    private val MAGIC = byteArrayOf(0x41.toByte(), 0xA4.toByte(), 0x12, 0x21)
    private val MAGIC_SIZE = 4
    private val CRC_SIZE = 2
    private val GAL_HEADER_SIZE = 3

    override fun append(chunk: ByteArray): List<ByteArray> {
        var data = chunk

        log.d(LOG_TAG, "chunk (${chunk.size}b): ${chunk.joinToString(" ") { "%02X".format(it) }}")

        // The magic is recognised only at the start of an incoming chunk, never inside the buffer.
        if (data.size >= MAGIC_SIZE && data.startsWithMagic()) {
            log.d(LOG_TAG, "magic stripped, data ${data.size - MAGIC_SIZE}b")
            data = data.copyOfRange(MAGIC_SIZE, data.size)
        }

        buffer.addAll(data.toList())
        log.d(LOG_TAG, "buffer after append: ${buffer.size}b")

        val results = mutableListOf<ByteArray>()
        while (true) {
            if (buffer.size < GAL_HEADER_SIZE) {
                log.d(LOG_TAG, "waiting for header (have=${buffer.size}, need=$GAL_HEADER_SIZE)")
                break
            }

            // Drops stray bytes one at a time until a 0x01 start byte is at the front.
            if (buffer[0] != 0x01.toByte()) {
                log.d(LOG_TAG, "skipping non-header byte 0x${"%02X".format(buffer.removeAt(0))}")
                continue
            }

            // Payload length: 15 bits, little-endian, in bytes 1..2
            val payloadLen = (buffer[1].toInt() and 0xFF) or ((buffer[2].toInt() and 0x7F) shl 8)
            // For header bytes 01 05 80, the top bit of 0x80 is masked off, so payloadLen is 5 and
            // fullSize is 5 + 3 + 2 = 10.
            val fullSize = payloadLen + GAL_HEADER_SIZE + CRC_SIZE
            log.d(LOG_TAG, "payloadLen=$payloadLen fullSize=$fullSize buffer=${buffer.size}b")

            if (buffer.size < fullSize) {
                log.d(LOG_TAG, "incomplete: have=${buffer.size}, need=$fullSize, waiting")
                break
            }

            // The returned packet keeps its header and CRC bytes.
            val packet = buffer.subList(0, fullSize).toByteArray()
            log.d(LOG_TAG, "packet assembled: ${packet.size}b")
            log.d(LOG_TAG, "  hex: ${packet.joinToString(" ") { "%02X".format(it) }}")
            results.add(packet)

            // Removing the consumed bytes puts the next possible packet at index 0.
            buffer.subList(0, fullSize).clear()
            log.d(LOG_TAG, "packet consumed, remaining: ${buffer.size}b")
        }

        log.d(LOG_TAG, "result: ${results.size} packet(s), buffer remaining: ${buffer.size}b")
        return results
    }

    override fun reset() {
        log.d(LOG_TAG, "buffer reset")
        buffer.clear()
    }

    /**
     * Callers must check that size is at least MAGIC_SIZE.
     */
    private fun ByteArray.startsWithMagic(): Boolean =
        this[0] == MAGIC[0] && this[1] == MAGIC[1] && this[2] == MAGIC[2] && this[3] == MAGIC[3]
}

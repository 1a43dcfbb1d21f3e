/*
 * Accumulates incoming bytes in one buffer shared by feed, extractFrame and clear. Each
 * extractFrame call cuts off the bytes before the first zero byte, decodes them as Win1251 text
 * and keeps the remainder buffered for later calls.
 */
package com.velmevo.configurator.domain.repositoryImpl.transport.protocol

import com.velmevo.configurator.domain.repository.transport.protocol.FrameParserRepository
import com.velmevo.configurator.domain.utils.protocol.Win1251
import java.io.ByteArrayOutputStream
import javax.inject.Inject

/**
 * Буферизует входящий байт-поток и вырезает из него завершённые строки,
 * разделённые 0x00.
 */
class FrameParserImpl @Inject constructor() : FrameParserRepository {

    private var buffer = ByteArrayOutputStream()

    override fun feed(data: ByteArray) {
        buffer.write(data)
    }

    /**
     * Returns null while no zero byte is buffered. For example, buffered bytes 5, 6, 0, 7 yield a
     * frame from 5 and 6 and leave 7 waiting for the next call.
     */
    override fun extractFrame(): String? {
        val bytes = buffer.toByteArray()
        val separator = bytes.indexOf(0x00.toByte())
        if (separator == -1) return null

        val frameBytes = bytes.copyOfRange(0, separator)
        val rest = bytes.copyOfRange(separator + 1, bytes.size)
        buffer.reset()
        buffer.write(rest)

        return Win1251.decode(frameBytes)
    }

    override fun clear() {
        buffer.reset()
    }
}

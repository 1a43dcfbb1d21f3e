/*
 * Checks UsbCommandTransportImpl over Wire, a TransportRepository that records every sent array
 * and lets the test push incoming chunks through dataFlow. On the way out, text is encoded in
 * windows-1251 and ended by one zero byte. When that length would be a multiple of 64, one more
 * zero is added. On the way in, chunks are joined and cut at zero bytes into frames, however the
 * chunks happen to break.
 */
package com.velmevo.configurator.device

import com.velmevo.configurator.domain.model.connection.ConnectionRequest
import com.velmevo.configurator.domain.models.transport.TransportState
import com.velmevo.configurator.domain.repository.transport.TransportRepository
import com.velmevo.configurator.domain.repositoryImpl.transport.protocol.FrameParserImpl
import com.velmevo.configurator.domain.repositoryImpl.transport.usb.UsbCommandTransportImpl
import java.nio.charset.Charset
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

/** The serial wire (USB and TCP bridge): cp1251 text ended by 0x00, and the 64-byte packet padding. */
class WireFramingTest {

    private val cp1251 = Charset.forName("windows-1251")

    /**
     * Always reports CONNECTED, and send only appends to sent, so each index of sent is one
     * outgoing write in call order.
     */
    private class Wire : TransportRepository {
        val sent = mutableListOf<ByteArray>()
        override val state = MutableStateFlow(TransportState.CONNECTED)
        // The extra buffer lets the three emits below return without waiting for the collector to
        // handle each chunk.
        override val dataFlow = MutableSharedFlow<ByteArray>(extraBufferCapacity = 16)
        override suspend fun connect(request: ConnectionRequest) = Unit
        override suspend fun disconnect() = Unit
        override suspend fun send(data: ByteArray) { sent += data }
        override fun dispose() = Unit
    }

    @Test
    fun commandsAreTerminatedAndPaddedAndRepliesAreCutAtZero() = runBlocking {
        val wire = Wire()
        val commands = UsbCommandTransportImpl(wire, FrameParserImpl())
        commands.initialize()

        commands.send("APN интернет")
        // `+ 0` appends the terminator. In cp1251 each Cyrillic letter is one byte, so a UTF-8
        // encoding would fail this comparison.
        assertArrayEquals("APN интернет".toByteArray(cp1251) + 0, wire.sent[0])
        // 62 bytes + 0x00 = 63: no padding; 63 bytes + 0x00 = 64 would fill a USB packet: one more 0x00.
        commands.send("A".repeat(62))
        assertEquals(63, wire.sent[1].size)
        commands.send("B".repeat(63))
        // 63 bytes plus the terminator make 64, a full packet, so a second zero follows: 65 bytes,
        // the last two zero.
        assertEquals(65, wire.sent[2].size)
        assertEquals(listOf<Byte>(0, 0), wire.sent[2].takeLast(2))
        commands.sendBinary(ByteArray(127) { 7 })
        // 127 bytes plus a terminator make 128, a multiple of 64, so one more zero gives 129.
        assertEquals(129, wire.sent[3].size)

        // The collector is started, and yield() lets it subscribe, before any bytes are emitted.
        // withTimeout turns a missing frame into a failure instead of a hang.
        val frames = async { withTimeout(5_000) { commands.frameFlow.take(3).toList() } }
        yield()
        wire.dataFlow.emit("HARDVER".toByteArray(cp1251))
        // This chunk ends the first frame, holds the whole second frame, and starts a third. The
        // trailing "US" is kept until the next chunk supplies its zero.
        wire.dataFlow.emit("SION=1297,3587".toByteArray(cp1251) + 0 + "Ответ: Ёлка".toByteArray(cp1251) + 0 + "US".toByteArray())
        wire.dataFlow.emit("ERSPEC=1;".toByteArray() + 0)
        assertEquals(listOf("HARDVERSION=1297,3587", "Ответ: Ёлка", "USERSPEC=1;"), frames.await())
        commands.dispose()
    }
}

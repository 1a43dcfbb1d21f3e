/*
 * Turns a byte transport into a text command channel. initialize starts a collector on the IO
 * scope that feeds incoming chunks to the frame parser and republishes each complete frame on
 * frameFlow. send and sendBinary terminate their payloads with zero bytes before writing them to
 * the transport. Frames are delivered only after initialize has run, and disconnect or dispose
 * reset isReady.
 */
package com.velmevo.configurator.domain.repositoryImpl.transport.usb

import com.velmevo.configurator.domain.repository.transport.CommandTransportRepository
import com.velmevo.configurator.domain.repository.transport.TransportRepository
import com.velmevo.configurator.domain.repository.transport.protocol.FrameParserRepository
import com.velmevo.configurator.domain.utils.protocol.Win1251
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.onSubscription

/**
 * Командный транспорт поверх байтового `TransportRepository`: команды уходят
 * в Win1251 с завершающим 0x00, входящие байты разбираются на кадры через
 * `FrameParserRepository`.
 */
class UsbCommandTransportImpl(
    private val transport: TransportRepository,
    private val frameParser: FrameParserRepository,
) : CommandTransportRepository {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _frameFlow = MutableSharedFlow<String>(extraBufferCapacity = 64)
    override val frameFlow: SharedFlow<String> = _frameFlow.asSharedFlow()

    @Volatile
    override var isReady = false
        private set

    override suspend fun initialize() {
        // Earlier collectors are cancelled and joined before the parser is cleared, so a stale
        // collector cannot feed bytes into the fresh buffer. Repeated calls therefore leave a
        // single collector running.
        scope.coroutineContext.cancelChildren()
        scope.coroutineContext[Job]?.children?.forEach { it.join() }
        frameParser.clear()

        // Completed from onSubscription, so initialize returns, and isReady turns true, only after
        // the collector is subscribed to dataFlow.
        val ready = CompletableDeferred<Unit>()
        scope.launch {
            transport.dataFlow
                .onSubscription { ready.complete(Unit) }
                .collect { chunk ->
                    frameParser.feed(chunk)
                    // One chunk may hold several frames or none. The loop drains every complete
                    // frame and leaves a partial tail buffered until the next chunk arrives.
                    while (true) {
                        val frame = frameParser.extractFrame() ?: break
                        // frameFlow buffers up to 64 frames for a slow subscriber; beyond that,
                        // emit suspends this collector.
                        _frameFlow.emit(frame)
                    }
                }
        }

        ready.await()
        isReady = true
    }

    override suspend fun send(command: String) {
        transport.send(terminated(Win1251.encode(command)))
    }

    override suspend fun sendBinary(data: ByteArray) {
        transport.send(terminated(data))
    }

    /**
     * Добавляет завершающий 0x00; если итоговая длина кратна 64,
     * дописывается ещё один нулевой байт.
     */
    private fun terminated(payload: ByteArray): ByteArray {
        // The new array is zero-filled, so the bytes after the copied payload form the terminator.
        // For example, 10 bytes become 11, while 63 bytes give 64, a multiple of 64, so one more
        // zero makes 65.
        val paddingNeeded = (payload.size + 1) % 64 == 0
        val needed = payload.size + 1 + if (paddingNeeded) 1 else 0
        val result = ByteArray(needed)
        payload.copyInto(result, 0)
        return result
    }

    override suspend fun disconnect() {
        isReady = false
        transport.disconnect()
    }

    override fun dispose() {
        isReady = false
        // Unlike initialize, collectors are cancelled without waiting for them, and the underlying
        // transport is not disposed.
        scope.coroutineContext.cancelChildren()
        frameParser.clear()
    }
}

/*
 * Turns a byte-level transport into a command channel. Outgoing text or bytes get the next id from
 * one shared counter and are encoded into frames. Incoming chunks from the transport's dataFlow
 * pass through the assembler and the parser, and non-empty response text goes to frameFlow. Each
 * initialize restarts the single collector and sets isReady only once that collector is
 * subscribed. disconnect just clears readiness, while dispose also stops collection and clears the
 * assembler.
 */
package com.velmevo.configurator.domain.repositoryImpl.transport.ble

import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.ble.PacketAssemblerRepository
import com.velmevo.configurator.domain.repository.parser.GalileoProtocolParserRepository
import com.velmevo.configurator.domain.repository.transport.CommandTransportRepository
import com.velmevo.configurator.domain.repository.transport.TransportRepository
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.launch

/**
 * BLE-канал команд через фрейминг бинарного протокола Velmevo: команды
 * кодируются в бинарные пакеты, а входящие куски данных склеиваются
 * сборщиком до полного frame перед `parseCommandResponse`.
 */
class BleCommandTransportImpl(
    private val transport: TransportRepository,
    private val protocol: GalileoProtocolParserRepository,
    private val assembler: PacketAssemblerRepository,
    private val log: LoggerRepository
) : CommandTransportRepository {

    companion object {

        /** Тег для логов. */
        private const val TAG = "BleCommandTransport"

        /** Заглушка IMEI для исходящих пакетов. */
        private const val ZERO_IMEI = "000000000000000"
    }

    @Volatile
    private var ready = false

    /**
     * SupervisorJob keeps a failed collector from cancelling the scope, so a later initialize can
     * still launch into it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * The 64-slot extra buffer lets emit proceed without suspending while subscribers lag; with no
     * subscribers, emitted text is dropped.
     */
    private val _frameFlow = MutableSharedFlow<String>(extraBufferCapacity = 64)
    override val frameFlow: SharedFlow<String> = _frameFlow.asSharedFlow()

    /**
     * getAndIncrement gives concurrent senders distinct ids, starting at 0.
     */
    private val commandCounter = AtomicInteger(0)

    override val isReady: Boolean get() = ready

    override suspend fun initialize() {
        // Свежая сессия: сброс сборщика и подписка на входящие данные;
        // возврат только после того, как коллектор подписался.
        scope.coroutineContext.cancelChildren()
        // Joining the cancelled children waits until the old collector has stopped, so it cannot
        // feed the assembler after the reset below.
        scope.coroutineContext[Job]?.children?.forEach { it.join() }
        assembler.reset()

        val subscribed = CompletableDeferred<Unit>()
        scope.launch {
            transport.dataFlow
                .onSubscription { subscribed.complete(Unit) }
                .collect { rawData -> processIncomingData(rawData) }
        }
        // Waiting for onSubscription means chunks the transport emits after initialize returns
        // reach the new collector.
        subscribed.await()
        ready = true
    }

    override suspend fun send(command: String) {
        val commandId = commandCounter.getAndIncrement()
        val frame = protocol.encodeCommand(ZERO_IMEI, 0, commandId, command)
        transport.send(frame)
    }

    override suspend fun sendBinary(data: ByteArray) {
        val commandId = commandCounter.getAndIncrement()
        val frame = protocol.encodeBinaryCommand(ZERO_IMEI, 0, commandId, data)
        transport.send(frame)
    }

    /**
     * The collector and assembler stay as they are here; only dispose cancels and resets them.
     */
    override suspend fun disconnect() {
        ready = false
        transport.disconnect()
    }

    override fun dispose() {
        ready = false
        scope.coroutineContext.cancelChildren()
        assembler.reset()
    }

    /**
     * Склеивает входящие куски в полные пакеты и публикует непустой текст
     * ответов в [frameFlow].
     */
    internal suspend fun processIncomingData(rawData: ByteArray) {
        val completeFrames = try {
            assembler.append(rawData)
        } catch (e: Exception) {
            // Сбой сборки: весь накопленный буфер отбрасывается.
            log.e(TAG, "сборка пакета из ${rawData.size} байт не удалась, сборщик сброшен", e)
            // Dropping the partial buffer makes the next chunk start a new frame instead of
            // extending bytes that failed to assemble.
            assembler.reset()
            return
        }
        completeFrames.forEach { frame ->
            val response = try {
                protocol.parseCommandResponse(frame)
            } catch (e: Exception) {
                // Неразобранный пакет пропускается, остальные обрабатываются дальше.
                log.e(TAG, "пакет ${frame.size} байт не разобран, пропущен", e)
                return@forEach
            }
            val text = response?.text
            // A null response or null or empty text is skipped, so frameFlow only carries
            // non-empty strings.
            if (text.isNullOrEmpty()) return@forEach
            _frameFlow.emit(text)
        }
    }
}

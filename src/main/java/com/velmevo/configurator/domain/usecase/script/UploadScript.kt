package com.velmevo.configurator.domain.usecase.script

import com.velmevo.configurator.domain.models.constants.DeviceCommands
import com.velmevo.configurator.domain.model.script.ClearMode
import com.velmevo.configurator.domain.model.script.ScriptError
import com.velmevo.configurator.domain.models.ConnectionType
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.connection.ConnectionManagerRepository
import com.velmevo.configurator.domain.repository.transport.CommandQueueRepository
import com.velmevo.configurator.domain.utils.protocol.Crc32Galileo
import java.io.IOException
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.delay

/**
 * Заливает скрипт на прибор по USB или BLE.
 *
 * Процесс:
 * 1. включить режим команд (`<CMD REGIME 192837465>`);
 * 2. `script` — список загруженных скриптов;
 * 3. удалить выбранные (`CLEARSCRIPT <имя>`), в ответе ждём `erased`;
 * 4. слать куски. Принят — `gs <смещение>,<длина>,<результат с OK>`. Провал записи —
 * `WRITE ERROR` в результате: кусок уменьшается вдвое и посылается снова;
 * 5. последний пакет с CRC — ответ `gs <размер>,0,<результат с OK>`, это конец заливки.
 */
class UploadScript @Inject constructor(
    private val connection: ConnectionManagerRepository,
    private val buildPacket: BuildScriptPacket,
    private val parseScripts: ParseScriptList,
    private val log: LoggerRepository
) {
    suspend operator fun invoke(
        binary: ByteArray,
        name: String,
        clear: ClearMode,
        onProgress: (loaded: Int, total: Int) -> Unit = { _, _ -> }
    ): Result<Unit> {
        // Rejected before the connection is touched, so no session is opened.
        if (binary.isEmpty()) return Result.failure(ScriptError.EmptyBinary)

        // Двоичные пакеты возят только транспорты из BINARY_CAPABLE.
        val transport = connection.connectionType
        if (transport !in BINARY_CAPABLE) {
            log.w(
                TAG,
                "заливка отклонена: транспорт $transport не возит двоичные пакеты"
            )
            return Result.failure(ScriptError.TransportUnsupported)
        }
        // Both the initial chunk size and the halving sequence depend on the transport: BLE starts
        // at 128.
        val chunkSize = if (transport == ConnectionType.BLE) BLE_CHUNK else WIRE_CHUNK

        // Вся заливка идёт в одной монопольной сессии; если сессия
        // не состоялась, заливка считается неподключённой.
        return connection.exclusive {
            try {
                enterCommandRegime()
                clearScripts(name, clear)
                sendChunks(binary, name, chunkSize, onProgress)
                finish(binary, name)
                Result.success(Unit)
            } catch (e: CancellationException) {
                // Cancellation must escape rather than become a Result.failure, so a cancelled
                // upload stops its caller's coroutine; the catch-all below would otherwise swallow
                // it.
                throw e
            } catch (e: Exception) {
                Result.failure(e)
            }
        }.getOrElse { Result.failure(ScriptError.NotConnected) }
    }

    /** Включает на приборе режим команд. */
    @Throws(ScriptError.NoResponse::class)
    private suspend fun CommandQueueRepository.Exchange.enterCommandRegime() {
        // The device echoes the command when the regime is on.
        send(DeviceCommands.CMD_REGIME, REGIME_TIMEOUT_MS) { it.contains(DeviceCommands.CMD_REGIME) }
            .getOrElse { throw ScriptError.NoResponse("режим команд") }
    }

    @Throws(
        ScriptError.ClearFailed::class,
        ScriptError.NoResponse::class,
        ScriptError.UnsupportedByDevice::class,
    )
    private suspend fun CommandQueueRepository.Exchange.clearScripts(
        name: String,
        clear: ClearMode
    ) {
        val list = send(
            command = COMMAND_LIST,
            timeout = LIST_TIMEOUT_MS
        ) {
            // Only a frame headed `SCRIPT:` is the list, so an echo of the command is passed over.
            parseScripts.isList(it) || it.contains(UNRECOGNIZED, true)
        }.getOrElse { throw ScriptError.NoResponse("список скриптов") }
        // A device that lacks the list command answers Unrecognized, and nothing is erased then.
        if (list.contains(UNRECOGNIZED, true)) throw ScriptError.UnsupportedByDevice

        // Filter entries are never erased, in either mode.
        val onDevice = parseScripts(list).filterNot { it.isFilter }.map { it.name }
        val doomed = when (clear) {
            ClearMode.ALL -> onDevice
            // Names are compared ignoring case.
            ClearMode.SAME_NAME -> onDevice.filter { it.equals(name, ignoreCase = true) }
        }
        log.d(TAG, "на приборе скриптов: ${onDevice.size}, стираем: ${doomed.size}")

        doomed.forEach { clearOne(it) }
    }

    @Throws(ScriptError.ClearFailed::class, ScriptError.UnsupportedByDevice::class)
    private suspend fun CommandQueueRepository.Exchange.clearOne(name: String) {
        // До осмысленного ответа пробуем несколько раз.
        repeat(CLEAR_ATTEMPTS) {
            val response = send(
                command = "$COMMAND_CLEAR $name",
                timeout = CLEAR_TIMEOUT_MS
            ) {
                // Timeouts count as attempts. Unrecognized aborts at once, and any erased reply
                // ends the retries.
                it.contains(RESPONSE_ERASED, true) || it.contains(UNRECOGNIZED, true)
            }.getOrNull() ?: run {
                log.w(TAG, "скрипт «$name» не стёрт, попытка ${it + 1}")
                return@repeat
            }
            if (response.contains(UNRECOGNIZED, true)) throw ScriptError.UnsupportedByDevice
            return
        }
        // Reached only when all CLEAR_ATTEMPTS sends timed out.
        throw ScriptError.ClearFailed(name)
    }

    /**
     * Посылает скрипт кусками и ужимает кусок при провале записи.
     */
    @Throws(
        ScriptError.ChunkRejected::class,
        ScriptError.NoResponse::class,
        ScriptError.UnsupportedByDevice::class,
        IOException::class,
    )
    private suspend fun CommandQueueRepository.Exchange.sendChunks(
        binary: ByteArray,
        name: String,
        initialChunk: Int,
        onProgress: (loaded: Int, total: Int) -> Unit
    ) {
        var offset = 0
        var chunk = initialChunk
        var retries = 0
        // Reports 0 before any packet so the caller can show the total at once.
        onProgress(0, binary.size)

        while (offset < binary.size) {
            // The last chunk is shorter. For example, 1000 bytes over the wire go as 256, 256, 256
            // and 232.
            val length = minOf(chunk, binary.size - offset)
            val packet = buildPacket.chunk(
                offset = offset,
                data = binary.copyOfRange(offset, offset + length),
                name = name,
                totalSize = binary.size
            )

            val response = sendBinary(packet, CHUNK_TIMEOUT_MS) {
                // Replies whose gs offset differs from the current one, such as a late answer to
                // an earlier chunk, are not taken as the answer.
                accepts(it, offset)
            }.getOrElse { throw ScriptError.NoResponse("кусок со смещения $offset") }
            val parsed = ChunkReply.parse(response)

            when {
                // Checked before the parse result because an Unrecognized frame normally has no gs
                // part. The same offset and chunk size are resent. The retries counter is reset
                // only by an accepted chunk, so four Unrecognized replies in a row fail the
                // upload.
                response.isUnrecognized() -> {
                    // «Не распознано» на первом куске или на минимальном размере
                    // значит, что прибор заливку не поддерживает; в остальных
                    // случаях кусок повторяется, но не больше MAX_RETRIES раз подряд.
                    if (offset == 0 || chunk <= MIN_CHUNK) throw ScriptError.UnsupportedByDevice
                    retries += 1
                    if (retries > MAX_RETRIES) {
                        throw ScriptError.ChunkRejected(offset, response)
                    }
                }

                // Must precede the branches below, which read parsed.result without a null check.
                parsed == null -> throw ScriptError.ChunkRejected(offset, response)

                parsed.result.contains(WRITE_ERROR, ignoreCase = true) -> {
                    // Кусок не записан: уменьшаем его вдвое, но не меньше минимального.
                    if (chunk <= MIN_CHUNK) throw ScriptError.ChunkRejected(offset, response)
                    // Halving steps for the wire are 256, 128, 64, 32, 16, 8, 4; a further write
                    // error at 4 fails the upload. Write errors do not count toward retries; the
                    // size floor bounds them instead.
                    chunk = maxOf(chunk / 2, MIN_CHUNK)
                    log.w(TAG, "прибор не записал кусок, размер снижен до $chunk")
                    // Gives the device a pause before the smaller chunk is sent at the same
                    // offset.
                    delay(RESEND_DELAY_MS)
                }

                // Zero would resend the same offset forever, and more than was sent would skip
                // bytes. A partial confirmation is valid: with 100 bytes sent at offset 200 and 60
                // confirmed, the next chunk starts at 260.
                !parsed.result.contains(RESPONSE_OK, ignoreCase = true) || parsed.length !in 1..length ->
                    // Подтверждённая длина должна быть от 1 до размера
                    // отправленного куска.
                    throw ScriptError.ChunkRejected(offset, response)

                else -> {
                    offset += parsed.length
                    onProgress(offset, binary.size)
                    retries = 0
                }
            }
        }
    }

    /**
     * Последний пакет с размером и CRC32 скрипта. Повторяется только
     * после «не распознано» или провала записи.
     */
    @Throws(
        ScriptError.ChunkRejected::class,
        ScriptError.NoResponse::class,
        IOException::class,
    )
    private suspend fun CommandQueueRepository.Exchange.finish(
        binary: ByteArray,
        name: String
    ) {
        val crc = Crc32Galileo.calculate(binary)
        val packet = buildPacket.finish(binary.size, crc, name)

        var attempt = 0
        while (true) {
            val response = sendBinary(packet, FINISH_TIMEOUT_MS) {
                // The completion reply echoes the full size as its offset, with length 0.
                accepts(it, binary.size)
            }.getOrElse { throw ScriptError.NoResponse("контрольная сумма") }
            val parsed = ChunkReply.parse(response)

            when {
                // Подтверждение с нулевой длиной — заливка завершена.
                parsed?.result?.contains(
                    RESPONSE_OK,
                    ignoreCase = true
                ) == true && parsed.length == 0 -> {
                    log.i(TAG, "скрипт «$name» залит, ${binary.size} байт")
                    return
                }

                // Повторять имеет смысл только «не распознано» и провал записи,
                // и то не больше FINISH_ATTEMPTS раз.
                !(response.isUnrecognized() ||
                    parsed?.result?.contains(WRITE_ERROR, ignoreCase = true) == true) ||
                    attempt == FINISH_ATTEMPTS - 1 -> {
                    // Reached on any other reply, or on the third retryable one. FINISH_ATTEMPTS =
                    // 3 means at most three finish packets in all.
                    throw ScriptError.ChunkRejected(binary.size, response)
                }

                else -> {
                    attempt += 1
                    log.w(TAG, "прибор не принял контрольную сумму, повтор $attempt")
                    delay(RESEND_DELAY_MS)
                }
            }
        }
    }

    /** Ответ прибора «не распознано». */
    private fun String.isUnrecognized(): Boolean = contains(UNRECOGNIZED, ignoreCase = true)

    /**
     * Принимается только подтверждение, которое несёт позицию отправки,
     * либо явное «не распознано».
     */
    private fun accepts(frame: String, offset: Int): Boolean =
        frame.isUnrecognized() || ChunkReply.parse(frame)?.offset == offset

    /** Ответ прибора на один кусок: `gs <смещение>,<длина>,<результат>`. */
    private data class ChunkReply(
        val offset: Int,
        val length: Int,
        val result: String
    ) {
        val isOk: Boolean get() = result.contains(RESPONSE_OK, ignoreCase = true)

        companion object {
            // find allows text before gs. The last group takes the rest of the frame. Numbers too
            // large for Int make parse return null.
            private val PATTERN = Regex(
                pattern = "gs (\\d+),(\\d+),(.+)",
                option = RegexOption.IGNORE_CASE
            )

            fun parse(frame: String): ChunkReply? {
                val match = PATTERN.find(frame) ?: return null
                return ChunkReply(
                    offset = match.groupValues[1].toIntOrNull() ?: return null,
                    length = match.groupValues[2].toIntOrNull() ?: return null,
                    result = match.groupValues[3].trim()
                )
            }
        }
    }

    private companion object {
        private const val TAG = "UploadScript"

        /** Транспорты, которые возят двоичные пакеты. */
        val BINARY_CAPABLE = setOf(ConnectionType.USB, ConnectionType.BLE)

        /** Размер куска по проводу и по BLE. */
        internal const val WIRE_CHUNK = 256
        internal const val BLE_CHUNK = 128

        /** Дальше ужимать кусок бессмысленно. */
        internal const val MIN_CHUNK = 4

        /** Повторы куска подряд после «не распознано». */
        internal const val MAX_RETRIES = 3

        private const val RESEND_DELAY_MS = 1_000L
        private const val CHUNK_TIMEOUT_MS = 1_000L

        private const val COMMAND_LIST = "script"
        private const val LIST_TIMEOUT_MS = 3_000L
        private const val REGIME_TIMEOUT_MS = 5_000L
        private const val COMMAND_CLEAR = "CLEARSCRIPT"

        private const val CLEAR_TIMEOUT_MS = 3_000L
        private const val CLEAR_ATTEMPTS = 3
        private const val RESPONSE_ERASED = "erased"
        private const val WRITE_ERROR = "WRITE ERROR"
        private const val RESPONSE_OK = "OK"
        private const val UNRECOGNIZED = "Unrecognized"

        private const val FINISH_TIMEOUT_MS = 10_000L
        private const val FINISH_ATTEMPTS = 3
    }
}

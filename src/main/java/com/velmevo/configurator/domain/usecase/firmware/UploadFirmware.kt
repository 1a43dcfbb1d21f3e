package com.velmevo.configurator.domain.usecase.firmware

import com.velmevo.configurator.domain.model.firmware.BootloaderRequest
import com.velmevo.configurator.domain.model.firmware.FirmwareTarget
import com.velmevo.configurator.domain.port.firmware.BootloaderChannel
import com.velmevo.configurator.domain.port.firmware.FirmwareProgressSink
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.connection.ConnectionManagerRepository
import javax.inject.Inject
import kotlin.text.Charsets
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.TimeSource
import kotlin.time.toDuration
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Заливка прошивки через `UPGRADE <major> usb`.
 *
 * Алгоритм:
 * 1. `UPGRADE <major> usb` через [ConnectionManagerRepository.sendCommand]; ответ проверяется
 *    на слова отказа, после чего соединение разрывается.
 * 2. Мост открывается в режиме загрузчика, прибору шлётся [LOADER_REGIME] и ожидается
 *    первый 29-байтный запрос.
 * 3. [ParseBootloaderRequest] + [BuildBootloaderResponse] до отключения прибора или до его
 *    молчания после последнего блока (запись завершена).
 *
 * Повторные запросы с тем же `offset` в пределах [DEDUP_WINDOW] второго ответа не получают.
 */
class UploadFirmware @Inject constructor(
    private val connection: ConnectionManagerRepository,
    private val bootloader: BootloaderChannel,
    private val parseRequest: ParseBootloaderRequest,
    private val buildResponse: BuildBootloaderResponse,
    private val progress: FirmwareProgressSink,
    private val log: LoggerRepository,
    private val clock: TimeSource,
) {

    /**
     * @param firmware файл прошивки целиком.
     * @param target целевой модуль.
     * @param versionMajor старший номер версии, передаётся в команде `UPGRADE`.
     * @param force передавать ли `force` в `UPGRADE`. По умолчанию `false`.
     *
     * Возвращает успех, когда прибор после записи последнего блока перезагрузился или замолчал.
     */
    suspend operator fun invoke(
        firmware: ByteArray,
        target: FirmwareTarget,
        versionMajor: Int,
        force: Boolean = false,
    ): Result<Unit> = runCatching {
        // Empty firmware fails before any command is sent to the device.
        require(firmware.isNotEmpty()) { "файл прошивки пуст" }
        // Example: versionMajor 11 gives a key of "11-" followed by target.value.
        val uploadId = "$versionMajor-${target.value}"
        progress.emit(uploadId, target, PHASE_WAITING, 0, firmware.size.toLong())
        // A failure here ends the upload before the bridge is opened.
        enterBootloader(versionMajor, force).getOrThrow()

        var attempt = 0
        while (true) {
            val done = runBootloaderSession(firmware, target, uploadId)
            if (done) break
            // With 8 attempts, the eighth session without a first request fails the upload.
            // UPGRADE is sent only once, and each retry only reopens the bridge and resends
            // LOADER_REGIME.
            if (attempt == REGIME_ATTEMPTS - 1) {
                error("загрузчик не ответил на команду режима")
            }
            attempt++
        }
    }.onFailure { log.w(TAG, "заливка не удалась: ${it.message}") }

    /**
     * Команда `UPGRADE`: одна строка со всеми параметрами.
     *
     * Ошибка, если прибор не ответил или ответ содержит одно из слов [REJECTIONS].
     */
    private suspend fun enterBootloader(versionMajor: Int, force: Boolean): Result<Unit> {
        val command = buildString {
            append("$COMMAND_UPGRADE $versionMajor $UPGRADE_TRANSPORT")
            if (force) append(" $UPGRADE_FORCE")
        }
        val acknowledged = connection.sendCommand(command, TRIGGER_TIMEOUT_MS)
            .getOrElse { error ->
                return Result.failure(IllegalStateException("прибор не принял команду обновления: ${error.message}"))
            }
        // This is a case-insensitive substring match, so "error" anywhere in the reply counts as a
        // refusal.
        if (REJECTIONS.any { acknowledged.contains(it, ignoreCase = true) }) {
            return Result.failure(IllegalStateException("прибор отказал в обновлении: $acknowledged"))
        }
        log.d(TAG, "команда обновления принята: $acknowledged")
        // The command connection is closed only after the reply passes the rejection check. A
        // rejected reply leaves it open.
        connection.disconnect()
        return Result.success(Unit)
    }

    /**
     * Одна попытка перехода в режим загрузчика и заливки. Возвращает true, когда обмен завершён,
     * и false, если загрузчик не прислал первый запрос за [FIRST_REQUEST_TIMEOUT_MS].
     */
    private suspend fun runBootloaderSession(
        firmware: ByteArray,
        target: FirmwareTarget,
        uploadId: String,
    ): Boolean = coroutineScope {
        var readerJob: Job? = null
        try {
            bootloader.open(BOOTLOADER_WAIT_MS).getOrThrow()
            // Входящие пакеты копятся в канале, пока читатель их не разберёт.
            val packets = Channel<ByteArray>(Channel.UNLIMITED)
            readerJob = launch {
                bootloader.incoming.collect { packets.send(it) }
            }
            val reader = RequestReader(packets, parseRequest)

            delay(POST_OPEN_DELAY_MS)
            bootloader.send(LOADER_REGIME.toByteArray(Charsets.US_ASCII))

            val ready = reader.next(FIRST_REQUEST_TIMEOUT_MS)
            if (ready == null) {
                log.w(TAG, "загрузчик не ответил на команду режима")
                return@coroutineScope false
            }
            log.d(TAG, "прибор в режиме загрузчика, обмен начался")
            serve(ready, reader, firmware, target, uploadId)
            true
        } finally {
            // This runs on every outcome, including a false return and exceptions, so each retry
            // opens a new bridge and a new reader.
            readerJob?.cancel()
            bootloader.close()
        }
    }

    /**
     * Цикл передачи: разбираем запросы из [source] и шлём ответы, пока не наступит один из исходов:
     * 1. Прибор отключился после записи последнего блока — прошивка записана.
     * 2. Прибор замолчал на [CHUNK_TIMEOUT_MS] после последнего блока — прошивка записана.
     * 3. Отключение до последнего блока или суммарное ожидание больше [TOTAL_TIMEOUT_MS] — ошибка.
     */
    private suspend fun serve(
        firstRequest: BootloaderRequest,
        source: RequestReader,
        firmware: ByteArray,
        target: FirmwareTarget,
        uploadId: String,
    ) {
        val total = firmware.size.toLong()
        var lastOffset = -1L
        var lastRequestAt = clock.markNow()
        var written = false
        var idleMs = 0L
        // Первый запрос уже принят при входе в режим; дальше запросы читаются через [source].
        var next: BootloaderRequest? = firstRequest

        while (true) {
            // Если прибор перезагрузился — прошивка записана, домой.
            if (bootloader.isDisconnected) {
                if (!written) {
                    error("прибор отключился во время заливки")
                }
                log.d(TAG, "прибор перезагрузился — прошивка записана")
                return
            }
            if (idleMs > TOTAL_TIMEOUT_MS) {
                error("заливка не уложилась в отведённое время")
            }

            // next holds firstRequest only on the first pass. After that, each request is read
            // from source.
            val request = next ?: source.next(CHUNK_TIMEOUT_MS).also { incoming ->
                if (incoming == null) {
                    // idleMs only grows during silent waits and is never reset by a received
                    // request, so it is the total silence across the whole upload. With 10 000 ms
                    // per wait, the 19th silent wait makes it 190 000, which is over 180 000, and
                    // the next pass fails.
                    idleMs += CHUNK_TIMEOUT_MS
                    // Прибор перестал просить — штатное окончание, прошивка залита.
                    if (written) {
                        log.d(TAG, "прибор замолчал после последнего блока — прошивка записана")
                        return
                    }
                }
            }
            next = null
            if (request == null) continue

            // Повтор запроса с тем же offset-ом внутри [DEDUP_WINDOW] пропускаем — ответ на него уже отправлен.
            if (request.offset == lastOffset && lastRequestAt.elapsedNow() < DEDUP_WINDOW) continue

            delay(RESPONSE_DELAY_MS)
            bootloader.send(buildResponse(request, firmware))
            lastOffset = request.offset
            lastRequestAt = clock.markNow()

            val end = request.offset + request.dataSize
            // Once the last block has been sent, written stays true. Later requests are still
            // answered until the device disconnects or falls silent.
            if (end >= total) {
                written = true
                // Дошли до конца — отчёт "100%". Дальше ждём отключения или молчания прибора.
                progress.emit(uploadId, target, PHASE_COMPLETE, total, total)
            } else {
                progress.emit(uploadId, target, PHASE_UPLOADING, end.coerceAtMost(total), total)
            }
        }
    }

    /**
     * Собирает 29-байтные запросы загрузчика из фрагментов, приходящих по [source].
     */
    private class RequestReader(
        private val source: ReceiveChannel<ByteArray>,
        private val parser: ParseBootloaderRequest,
    ) {
        private var buffer = ByteArray(0)

        /** Возвращает следующий запрос или null, если за [timeoutMs] по [source] ничего не пришло. */
        suspend fun next(timeoutMs: Long): BootloaderRequest? {
            while (true) {
                val parsed = take()
                if (parsed != null) return parsed
                val chunk = withTimeoutOrNull(timeoutMs) {
                    // A closed channel also gives null here, so the caller treats it the same as a
                    // timeout.
                    source.receiveCatching().getOrNull()
                } ?: return null
                buffer = buffer + chunk
            }
        }

        /**
         * Ищет в буфере первый валидный запрос. Найденный запрос вырезается вместе
         * с байтами перед ним.
         */
        private fun take(): BootloaderRequest? {
            val b = buffer
            var i = 0
            // The scan moves one byte at a time, so a request that starts after stray bytes is
            // still found. Every byte before the match is dropped with it.
            while (i + BootloaderRequest.SIZE <= b.size) {
                val parsed = parser(b, i)
                if (parsed != null) {
                    buffer = b.copyOfRange(i + BootloaderRequest.SIZE, b.size)
                    return parsed
                }
                i++
            }
            // Нет валидного запроса — оставляем хвост в 28 байт, чтобы буфер не рос.
            if (b.size >= BootloaderRequest.SIZE) buffer = b.copyOfRange(b.size - BootloaderRequest.SIZE + 1, b.size)
            return null
        }
    }

    private companion object {
        const val TAG = "UploadFirmware"

        const val COMMAND_UPGRADE = "UPGRADE"
        const val UPGRADE_TRANSPORT = "usb"
        const val UPGRADE_FORCE = "force"

        /** Слова в ответе на `UPGRADE`, означающие отказ прибора. */
        val REJECTIONS = listOf("Unrecognized", "Error", "not supported")

        const val LOADER_REGIME = "<LOADER REGIME 192837465>"

        /** Попыток перехода в режим загрузчика. */
        const val REGIME_ATTEMPTS = 8

        /** Пауза после открытия моста перед отправкой [LOADER_REGIME]. */
        const val POST_OPEN_DELAY_MS = 500L

        /** Тайм-аут ожидания первого запроса загрузчика. */
        const val FIRST_REQUEST_TIMEOUT_MS = 5_000L

        /** Тайм-аут ожидания ответа на команду обновления в командном режиме. */
        const val TRIGGER_TIMEOUT_MS = 5_000L

        /** Задержка между принятием запроса и отправкой ответа. */
        const val RESPONSE_DELAY_MS = 2L

        /** Время ожидания следующего запроса. */
        const val CHUNK_TIMEOUT_MS = 10_000L

        /** Тайм-аут открытия моста и суммарного ожидания запросов. */
        const val BOOTLOADER_WAIT_MS = 3 * 60_000L
        /**
         * The total silence limit is the same as the bridge open timeout, 180 000 ms.
         */
        const val TOTAL_TIMEOUT_MS = BOOTLOADER_WAIT_MS

        /** Окно дедупликации повторного запроса с тем же offset-ом. */
        val DEDUP_WINDOW: Duration = 50.toDuration(DurationUnit.MILLISECONDS)

        const val PHASE_WAITING = "waiting-device-request"
        const val PHASE_UPLOADING = "uploading"
        const val PHASE_COMPLETE = "complete"
    }
}

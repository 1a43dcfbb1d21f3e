package com.velmevo.configurator.domain.port.firmware

import com.velmevo.configurator.domain.model.firmware.FirmwareTarget
import java.io.IOException

/**
 * Локальный кэш скачанных прошивочных бинарников (boot/module/fw).
 */
interface FirmwareStore {
    /** Версии, для которых target уже скачан в кэш. */
    fun cached(target: FirmwareTarget): List<String>

    /** Содержимое кэшированного `.bin` (весь файл); null, если файла нет. */
    @Throws(IOException::class)
    fun read(version: String, target: FirmwareTarget): ByteArray?

    /**
     * Начальные байты кэшированного `.bin` для разбора шапки — без полного чтения бинарника в память.
     */
    @Throws(IOException::class)
    fun readHeaderBytes(version: String, target: FirmwareTarget): ByteArray?

    /** Скачать цель для версии; [onProgress] — байты/всего по ходу скачивания. */
    suspend fun download(
        version: String,
        target: FirmwareTarget,
        bootGeneration: Int,
        hardGeneration: Int,
        onProgress: (bytesRead: Long, total: Long) -> Unit,
    ): Result<Long>

    /**
     * Отменить идущее сейчас скачивание ([download]).
     */
    fun cancel()
}

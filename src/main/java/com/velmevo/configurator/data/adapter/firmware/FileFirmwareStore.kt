package com.velmevo.configurator.data.adapter.firmware

import android.content.Context
import com.velmevo.configurator.domain.model.firmware.FirmwareTarget
import com.velmevo.configurator.domain.port.firmware.FirmwareStore
import com.velmevo.configurator.domain.repository.LoggerRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FilterInputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.zip.ZipInputStream

/**
 * Кеш прошивок на диске + загрузка с сервера. Сервер отдаёт zip-архив, из
 * которого на диск извлекается первый непустой `.bin`.
 */
class FileFirmwareStore(
    private val context: Context,
    private val log: LoggerRepository,
    /** Базовый URL сервера прошивок. */
    private val baseUrl: String,
) : FirmwareStore {

    @Volatile
    private var cancelled = false

    override suspend fun download(
        version: String,
        target: FirmwareTarget,
        bootGeneration: Int,
        hardGeneration: Int,
        onProgress: (done: Long, total: Long) -> Unit,
    ): Result<Long> = withContext(Dispatchers.IO) {
        // The flag is reset at the start, so a `cancel()` from an earlier download does not abort
        // this one.
        cancelled = false
        runCatching {
            // Сервер ждёт версию с поколениями загрузчика и железа впереди;
            // на диске файл хранится под исходной версией.
            val wireVersion = "$bootGeneration.$hardGeneration.$version"
            // The version is URL-encoded as a query value; for example boot 2, hard 5 and version
            // "1.2.3" give "2.5.1.2.3".
            val url = "$baseUrl/download?version=${wireVersion.encode()}"

            val destination = file(version, target)
            destination.parentFile?.mkdirs()
            // Качаем во временный `.part`, на место перемещаем лишь после
            // успешного конца — обрыв/отмена не оставят битый файл с финальным
            // именем (иначе `cached()` показал бы его как готовую прошивку).
            val part = File("${destination.absolutePath}.part")

            val connection = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = CONNECT_TIMEOUT_MS
                readTimeout = READ_TIMEOUT_MS
            }
            try {
                if (connection.responseCode !in 200..299) {
                    error("HTTP ${connection.responseCode} при скачивании $wireVersion")
                }
                // This is -1 when the server sends no length, and it is passed to `onProgress` as
                // is. Progress counts the zip response's bytes read, as this does.
                val total = connection.contentLengthLong
                val response = CountingInputStream(connection.inputStream)
                val saved = ZipInputStream(response).use { zip ->
                    extractFirmwareBin(zip, part, total) { _, _ -> onProgress(response.count, total) }
                }
                if (saved <= 0L) error("сервер не отдал прошивку $wireVersion")
                if (!part.renameTo(destination)) error("не удалось переместить ${part.name} в ${destination.name}")

                log.i(TAG, "скачано ${target.value} $version: $saved байт")
                saved
            } finally {
                connection.disconnect()
                // Если код выше не дошёл до rename (throw, отмена, любой провал) —
                // хвост .part держит байты мусора. Чистим всегда; после успешного
                // rename файла уже нет.
                part.delete()
            }
        }
    }

    /**
     * Проходится по ZIP-элементам и стримит в [into] содержимое первого
     * непустого `.bin`. [onProgress] тикается по прочитанным байтам
     * относительно `Content-Length` ответа.
     */
    private fun extractFirmwareBin(
        zip: ZipInputStream,
        into: File,
        total: Long,
        onProgress: (done: Long, total: Long) -> Unit,
    ): Long {
        var entry = zip.nextEntry
        while (entry != null) {
            // Only the last path segment is matched, so a `.bin` inside a folder in the archive
            // still qualifies; the entry name never decides where the file is written.
            val safeName = entry.name.substringAfterLast('/')
            if (!entry.isDirectory && safeName.endsWith(BIN_SUFFIX, ignoreCase = true)) {
                val saved = copyEntry(zip, into, total, onProgress)
                if (saved > 0L) return saved
                // Пустая запись — идём дальше, ищем следующий нормальный .bin,
                // а не падаем на нулевой размер.
                log.d(TAG, "пустой элемент архива $safeName, ищу дальше")
            }
            entry = zip.nextEntry
        }
        return 0L
    }

    private fun copyEntry(
        zip: ZipInputStream,
        into: File,
        total: Long,
        onProgress: (done: Long, total: Long) -> Unit,
    ): Long {
        val buffer = ByteArray(BUFFER_SIZE)
        var done = 0L
        into.outputStream().use { out ->
            while (!cancelled) {
                val read = zip.read(buffer)
                // `ZipInputStream.read` returns -1 at the end of the current entry, so only that
                // entry's bytes are copied.
                if (read <= 0) return done
                out.write(buffer, 0, read)
                done += read
                onProgress(done, total)
            }
            // This is reached only when `cancel()` sets the flag between chunks; the throw fails
            // `runCatching`, and `finally` removes the `.part` file.
            error("скачивание отменено")
        }
    }

    override fun cached(target: FirmwareTarget): List<String> {
        val binFiles = directory(target).listFiles().orEmpty()
            .filter { it.isFile && it.name.endsWith(BIN_SUFFIX) }
        // The sort is by string, not by number, so "1.10" comes before "1.9".
        return binFiles.map { it.name.removeSuffix(BIN_SUFFIX) }.sorted()
    }

    override fun read(version: String, target: FirmwareTarget): ByteArray? {
        val file = file(version, target)
        return if (file.isFile) file.readBytes() else null
    }

    override fun readHeaderBytes(version: String, target: FirmwareTarget): ByteArray? {
        val file = file(version, target)
        if (!file.isFile) return null
        return file.inputStream().use { stream ->
            val buffer = ByteArray(HEADER_BYTES)
            val read = stream.read(buffer)
            // A file shorter than `HEADER_BYTES` gives null, never a partial header.
            if (read < HEADER_BYTES) null else buffer
        }
    }

    override fun cancel() {
        cancelled = true
    }

    /** Папка кеша конкретной цели: у каждой цели свой набор файлов. */
    private fun directory(target: FirmwareTarget): File =
        File(File(context.filesDir, CACHE_DIR), target.value)

    private fun file(version: String, target: FirmwareTarget): File =
        File(directory(target), "$version$BIN_SUFFIX")

    private fun String.encode(): String = URLEncoder.encode(this, "UTF-8")

    /** Counts the bytes read from the response, so progress and `Content-Length` agree. */
    private class CountingInputStream(stream: InputStream) : FilterInputStream(stream) {
        var count = 0L

        override fun read(): Int = super.read().also { if (it >= 0) count++ }

        override fun read(b: ByteArray, off: Int, len: Int): Int =
            super.read(b, off, len).also { if (it > 0) count += it }

        override fun skip(n: Long): Long = super.skip(n).also { count += it }
    }

    private companion object {
        const val TAG = "FileFirmwareStore"
        const val CACHE_DIR = "firmware"
        const val BIN_SUFFIX = ".bin"
        // 64 KiB, which is 65536 bytes per read and per progress tick.
        const val BUFFER_SIZE = 64 * 1024
        const val HEADER_BYTES = 24
        const val CONNECT_TIMEOUT_MS = 10_000
        const val READ_TIMEOUT_MS = 60_000
    }
}

package com.velmevo.configurator.data.adapter.log

import com.velmevo.configurator.domain.model.feedback.LogUpload
import java.io.BufferedWriter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.GZIPOutputStream
import kotlin.text.Charsets
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel

/**
 * Дисковый приёмник логов: текущий `session.log` с ротацией на [MAX_FILE_BYTES]
 * и одним предыдущим `session.1.log`.
 *
 * Запись выполняется в отдельной корутине из очереди [commands] (ёмкость
 * [QUEUE_CAPACITY], при переполнении отбрасываются самые старые задачи).
 * [append] только кладёт задачу в очередь, не выполняя файловый IO;
 * консьюмер дописывает каждую строку в файл.
 * [collect] просит сброса через очередь (гарантия «всё прошедшее append уже в
 * файле») и затем gzip-сжимает сами файлы с диска, построчно прогоняя каждую
 * строку через [LogSanitizer]; пустые файлы пропускаются.
 * [flush] ждёт очереди без сжатия.
 */
class FileLogSink(
    private val dir: File,
    scope: CoroutineScope,
) {
    /**
     * DROP_OLDEST means trySend always succeeds and send never suspends. During a burst, the
     * oldest queued Writes or a pending Flush are discarded.
     */
    private val commands = Channel<Command>(QUEUE_CAPACITY, BufferOverflow.DROP_OLDEST)
    /**
     * Only the single consumer loop uses SimpleDateFormat, and it handles one command at a time.
     */
    private val timestamps = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    init {
        scope.launch {
            for (command in commands) {
                when (command) {
                    is Command.Write -> appendLine(
                        "${timestamps.format(Date(command.at))} ${command.level} ${command.tag} ${command.message}",
                    )
                    is Command.Flush -> command.done.complete(Unit)
                }
            }
        }
    }

    /** Вызывается на каждое событие; только ставит задачу в очередь. */
    fun append(level: String, tag: String, message: String) {
        // Не ждём файлового IO: задача едет в очередь, время берётся
        // здесь, чтобы таймстемп отражал момент события, а не момент записи.
        commands.trySend(Command.Write(System.currentTimeMillis(), level, tag, message))
    }

    /**
     * Ждёт, пока всё отправленное [append] попадёт на диск. Таймаут страхует от
     * повисшего consumer'а: лог не должен зависать.
     */
    suspend fun flush() {
        val done = CompletableDeferred<Unit>()
        // A Flush is queued behind every Write sent before it, so once it completes those lines
        // have been written.
        commands.send(Command.Flush(done))
        // If overflow drops this Flush, done never completes and the wait ends after 2 s without
        // an error.
        withTimeoutOrNull(FLUSH_TIMEOUT_MS) { done.await() }
    }

    /**
     * Собирает gzip-логи для загрузки: сбрасывает очередь, затем сжимает файлы
     * с диска, отсортированные по имени (`session.1.log` — первым;
     * текущий `session.log` идёт последним). Строки прогоняются через
     * [LogSanitizer]. IO на Dispatchers.IO.
     */
    suspend fun collect(): List<LogUpload> = withContext(Dispatchers.IO) {
        flush()
        // listFiles returns null when the directory is missing or unreadable. By name,
        // "session.1.log" sorts before "session.log" because '1' precedes 'l'.
        val files = dir.listFiles { file -> file.name.startsWith(BASE_NAME) }?.sortedBy { it.name }
            ?: return@withContext emptyList()
        files.mapNotNull { file -> compress(file) }
    }

    private fun compress(file: File): LogUpload? {
        return try {
            val bytes = ByteArrayOutputStream()
            var originalSize = 0L
            // The bytes are read only after use closes the writer, which finishes the gzip stream.
            BufferedWriter(OutputStreamWriter(GZIPOutputStream(bytes), Charsets.UTF_8)).use { writer ->
                file.bufferedReader().useLines { lines ->
                    lines.forEach { line ->
                        val clean = LogSanitizer.sanitize(line) + "\n"
                        // This counts sanitized UTF-8 bytes, not chars, so "Ж" plus its newline
                        // adds 3.
                        originalSize += clean.toByteArray(Charsets.UTF_8).size
                        writer.write(clean)
                    }
                }
            }
            // A file with no lines yields null and is left out of the upload.
            if (originalSize == 0L) null else LogUpload(file.name, bytes.toByteArray(), originalSize)
        } catch (_: Exception) {
            // Плохой файл просто пропускается.
            null
        }
    }

    private fun appendLine(line: String) {
        try {
            dir.mkdirs()
            val file = File(dir, CURRENT_NAME)
            // The size is checked before writing, so the file rotates only after it exceeds
            // 2,097,152 bytes and may overshoot by one line.
            if (file.length() > MAX_FILE_BYTES) rotate(file)
            file.appendText(line + "\n")
        } catch (_: Exception) {
            // выход в файл не должен ронять приложение
        }
    }

    private fun rotate(current: File) {
        val previous = File(dir, PREVIOUS_NAME)
        // Deleting first keeps just one older file, since renameTo onto an existing file can fail
        // on some platforms.
        previous.delete()
        current.renameTo(previous)
    }

    private sealed interface Command {
        data class Write(val at: Long, val level: String, val tag: String, val message: String) : Command
        data class Flush(val done: CompletableDeferred<Unit>) : Command
    }

    private companion object {
        const val BASE_NAME = "session"
        const val CURRENT_NAME = "session.log"
        const val PREVIOUS_NAME = "session.1.log"
        const val MAX_FILE_BYTES = 2L * 1024 * 1024
        const val QUEUE_CAPACITY = 1024

        const val FLUSH_TIMEOUT_MS = 2_000L
    }
}

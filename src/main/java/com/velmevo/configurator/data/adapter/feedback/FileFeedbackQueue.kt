/*
 * Keeps a bounded, persistent queue of feedback entries, one JSON file per entry, named after the
 * sanitized entry id. Every public call switches to the IO dispatcher and holds the same mutex, so
 * listing, eviction, writing and deleting never interleave within one instance. Entries are
 * converted to a DTO for Gson and written through a temp file that is then atomically moved into
 * place. Reading parses every file, deletes unreadable ones and orders the rest by queuedAt, which
 * eviction also relies on.
 */
package com.velmevo.configurator.data.adapter.feedback

import com.velmevo.configurator.domain.model.feedback.FeedbackCategory
import com.velmevo.configurator.domain.model.feedback.FeedbackContext
import com.velmevo.configurator.domain.model.feedback.FeedbackEntry
import com.velmevo.configurator.domain.model.feedback.FeedbackMetadata
import com.velmevo.configurator.domain.model.feedback.QueuedFeedback
import com.velmevo.configurator.domain.port.feedback.FeedbackQueue
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.Base64
import kotlin.io.use

/**
 * Очередь отзывов в файлах: по JSON-файлу на запись. Gson не умеет `ByteArray`, поэтому
 * скриншот уходит в DTO как Base64-строка. Потокобезопасность -- в `Mutex`.
 */
class FileFeedbackQueue(
    private val dir: File,
    private val gson: Gson,
    private val log: LoggerRepository,
) : FeedbackQueue {

    /**
     * In-memory lock: it serializes coroutines that share this instance only, not other instances
     * or processes pointing at the same directory.
     */
    private val mutex = Mutex()

    override suspend fun enqueue(item: QueuedFeedback): Unit = withContext(Dispatchers.IO) {
        mutex.withLock {
            dir.mkdirs()
            // Повторный вызов не создаёт дубль: существующий файл -- источник истины.
            if (!fileOf(item.entry.id).exists()) {
                // Eviction runs before the write so that, after adding, at most MAX_SIZE entry
                // files remain.
                evictOldestBeyondCap()
                write(item)
            }
        }
    }

    /**
     * Besides reading, this call deletes any corrupt file it meets, as a side effect of read.
     */
    override suspend fun all(): List<QueuedFeedback> = withContext(Dispatchers.IO) {
        mutex.withLock { readAll() }
    }

    override suspend fun update(item: QueuedFeedback): Unit = withContext(Dispatchers.IO) {
        mutex.withLock {
            // Файла уже нет -- обновлять нечего. Не воскрешаем удалённую запись.
            if (fileOf(item.entry.id).exists()) write(item)
        }
    }

    override suspend fun remove(id: String): Unit = withContext(Dispatchers.IO) {
        // A missing file just makes delete return false, which is ignored, so removing twice is
        // harmless.
        mutex.withLock { fileOf(id).delete() }
    }

    /**
     * A missing or unlistable directory gives null from listFiles and thus an empty list; temp
     * files are skipped because they end in TEMP_SUFFIX.
     */
    private fun readAll(): List<QueuedFeedback> =
        (dir.listFiles { f -> f.name.endsWith(SUFFIX) } ?: emptyArray())
            .mapNotNull(::read)
            .sortedBy(QueuedFeedback::queuedAt)

    /** Читает файл очереди; битый -- удаляет и пишет в лог. */
    private fun read(file: File): QueuedFeedback? = try {
        // If Gson yields null, the safe call returns null and the file is skipped but kept, unlike
        // the exception path below.
        file.bufferedReader().use { gson.fromJson(it, QueuedDto::class.java) }?.toDomain()
    } catch (e: Exception) {
        log.w(TAG, "повреждённая запись очереди удалена: ${file.name}")
        file.delete()
        null
    }

    private fun write(item: QueuedFeedback) {
        val out = fileOf(item.entry.id)
        // The temp file sits beside the target in the same directory, which the atomic move needs.
        val tmp = File(dir, out.name + TEMP_SUFFIX)
        try {
            tmp.writeText(gson.toJson(QueuedDto.of(item)))
            // With ATOMIC_MOVE, readers see either the old file or the complete new one, never a
            // partial write; if the filesystem cannot move atomically, this throws and the entry
            // is not stored.
            Files.move(
                tmp.toPath(), out.toPath(),
                StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE,
            )
        } catch (e: Exception) {
            log.w(TAG, "отзыв ${item.entry.id} не сохранён в очередь: ${e.message}")
            // The failure is only logged, so enqueue and update still return normally.
            tmp.delete()
        }
    }

    /** Граница очереди: из полной вытесняется самое старое. */
    private fun evictOldestBeyondCap() {
        val files = dir.listFiles { f -> f.name.endsWith(SUFFIX) } ?: emptyArray()
        // A cheap file count avoids parsing every entry while the queue is below the cap.
        if (files.size < MAX_SIZE) return
        val ordered = readAll()
        // readAll may have dropped corrupt files, so the parsed count is checked again.
        if (ordered.size < MAX_SIZE) return
        // Example: with 52 valid entries, 52 - 49 = 3 of the oldest are deleted, leaving 49, and
        // the following write brings the count to 50.
        ordered.take(ordered.size - (MAX_SIZE - 1)).forEach {
            log.w(TAG, "очередь переполнена, вытеснена запись ${it.entry.id}")
            fileOf(it.entry.id).delete()
        }
    }

    /**
     * For example, id "a/b:1" maps to "a_b_1.json".
     */
    private fun fileOf(id: String): File = File(dir, "${id.sanitized()}$SUFFIX")

    /** Заменяет в id всё, кроме безопасных для имени файла символов, на `_`. */
    private fun String.sanitized(): String = replace(Regex("[^A-Za-z0-9._-]"), "_")

    /**
     * JSON-представление ровно для записи очереди. Скриншот -- Base64, прочее 1:1 с
     * [QueuedFeedback]. [toDomain]/[of] разворачивают/сворачивают между ними.
     */
    private data class QueuedDto(
        val id: String,
        val category: String,
        val text: String,
        val screenshotBase64: String?,
        val metadata: FeedbackMetadata?,
        val context: FeedbackContext?,
        val createdAt: Long,
        val queuedAt: Long,
        val retryCount: Int,
        val ownerSub: String?,
        val nextAttemptAt: Long,
    ) {
        // An unknown category string falls back to OTHER instead of failing the read.
        fun toDomain(): QueuedFeedback = QueuedFeedback(
            entry = FeedbackEntry(
                id = id,
                category = FeedbackCategory.entries.firstOrNull { it.wire == category }
                    ?: FeedbackCategory.OTHER,
                text = text,
                screenshot = screenshotBase64?.let { Base64.getDecoder().decode(it) },
                metadata = metadata,
                context = context,
                createdAt = createdAt,
            ),
            queuedAt = queuedAt,
            retryCount = retryCount,
            ownerSub = ownerSub,
            nextAttemptAt = nextAttemptAt,
        )

        companion object {
            fun of(item: QueuedFeedback): QueuedDto = QueuedDto(
                id = item.entry.id,
                category = item.entry.category.wire,
                text = item.entry.text,
                screenshotBase64 = item.entry.screenshot?.let { Base64.getEncoder().encodeToString(it) },
                metadata = item.entry.metadata,
                context = item.entry.context,
                createdAt = item.entry.createdAt,
                queuedAt = item.queuedAt,
                retryCount = item.retryCount,
                ownerSub = item.ownerSub,
                nextAttemptAt = item.nextAttemptAt,
            )
        }
    }

    private companion object {
        const val MAX_SIZE = 50
        const val SUFFIX = ".json"
        const val TEMP_SUFFIX = ".tmp"
        const val TAG = "FeedbackQueue"
    }
}

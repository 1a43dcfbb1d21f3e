package com.velmevo.configurator.data.adapter.chat

import com.velmevo.configurator.domain.model.chat.ChatConfig
import com.velmevo.configurator.domain.model.chat.ChatMessage
import com.velmevo.configurator.domain.model.chat.ChatSession
import com.velmevo.configurator.domain.model.chat.Rating
import com.velmevo.configurator.domain.port.chat.ChatStore
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Хранилище чата в JSON-файлах.
 *
 * ## Раскладка данных
 * В корне папки:
 *  - `index.json` — список сессий и настройки чата ([ChatConfig]);
 *  - `session-<id>.json` — история сообщений конкретной сессии.
 *
 * Сессии хранятся в `index.json` (до [MAX_SESSIONS]), история — по файлу на сессию
 * (до [MAX_MESSAGES] сообщений).
 *
 * ## Согласованность и сбои
 * Все операции идут под [mutex]. Каждая запись идёт через `*.tmp` + `renameTo`.
 *
 * Повреждённый файл — не исключение, а пустое состояние.
 *
 * @param root корень хранилища.
 * @param log логгер для записи ошибок ввода-вывода.
 * @param io диспетчер файлового ввода-вывода.
 */
class FileChatStore(
    private val root: File,
    private val log: LoggerRepository,
    private val io: CoroutineDispatcher = Dispatchers.IO,
) : ChatStore {

    private val mutex = Mutex()

    override suspend fun sessions(): Result<List<ChatSession>> = guarded {
        readIndex().sessions.sortedByDescending { it.updatedAt }
    }

    override suspend fun session(id: String): Result<ChatSession?> = guarded {
        readIndex().sessions.find { it.id == id }
    }

    override suspend fun saveSession(session: ChatSession): Result<Unit> = guarded {
        val index = readIndex()
        // Any earlier copy with the same id is removed first, so saving replaces the session
        // instead of duplicating it.
        val withoutThis = index.sessions.filterNot { it.id == session.id }
        val sorted = (withoutThis + session)
            .sortedByDescending { it.updatedAt }
        // If the saved session is itself the oldest of 21, it is the one evicted, and its history
        // is deleted.
        val updated = sorted.take(MAX_SESSIONS)
        // Файлы вытесненных сессий удаляем вместе с записью о них.
        (sorted - updated.toSet()).forEach { dropped ->
            historyFile(dropped.id).delete()
        }
        writeIndex(index.copy(sessions = updated))
    }

    override suspend fun deleteSession(id: String): Result<Unit> = guarded {
        val index = readIndex()
        // The index is written before the history file is deleted, so a failed delete leaves only
        // an unlisted file behind.
        writeIndex(index.copy(sessions = index.sessions.filterNot { it.id == id }))
        historyFile(id).delete()
        Unit
    }

    override suspend fun history(sessionId: String): Result<List<ChatMessage>> = guarded {
        readHistory(sessionId)
    }

    override suspend fun appendMessages(sessionId: String, messages: List<ChatMessage>): Result<Unit> =
        guarded {
            // An empty append writes nothing and does not create a history file.
            if (messages.isEmpty()) return@guarded
            // The newest messages are kept. With 995 stored and 10 appended, the 5 oldest are
            // dropped to stay at 1,000.
            val merged = (readHistory(sessionId) + messages).takeLast(MAX_MESSAGES)
            writeHistory(sessionId, merged)
        }

    override suspend fun clearHistory(sessionId: String): Result<Unit> = guarded {
        // Only the history file is removed; the session entry in the index stays.
        historyFile(sessionId).delete()
        Unit
    }

    override suspend fun saveRating(sessionId: String, messageId: String, rating: Rating): Result<Unit> =
        guarded {
            val messages = readHistory(sessionId)
            // Если сообщения с таким id нет, историю не трогаем.
            if (messages.none { it.id == messageId }) return@guarded
            writeHistory(sessionId, messages.map { if (it.id == messageId) it.copy(rating = rating) else it })
        }

    override suspend fun config(): Result<ChatConfig?> = guarded { readIndex().config }

    override suspend fun saveConfig(config: ChatConfig): Result<Unit> = guarded {
        writeIndex(readIndex().copy(config = config))
    }

    /** Сериализует операцию и переводит сбои в [Result]. */
    private suspend fun <T> guarded(block: suspend () -> T): Result<T> = withContext(io) {
        // The mutex is not reentrant, so a block must never call another guarded method, or it
        // waits on itself. The lock covers the whole read-modify-write, which keeps concurrent
        // calls on this instance from losing each other's updates.
        mutex.withLock {
            runCatching { block() }.onFailure { error ->
                log.e(TAG, "работа с хранилищем чата не удалась", error)
            }
        }
    }

    private fun indexFile(): File = File(root, INDEX_FILE)

    private fun historyFile(sessionId: String): File = File(root, "session-${sanitized(sessionId)}.json")

    /**
     * Делает id безопасным именем файла: символы, кроме букв, цифр и `-`,
     * кодируются в `_<hex-кода>`, так что `../index` не выведет запись за пределы
     * папки чата.
     */
    private fun sanitized(value: String): String {
        // The bare `_` cannot come from a non-empty id, because an encoded character is always `_`
        // plus at least one hex digit.
        if (value.isEmpty()) return "_"
        val builder = StringBuilder()
        for (ch in value) {
            if (ch.isLetterOrDigit() || ch == '-') {
                builder.append(ch)
            } else {
                // For example, `../index` becomes `_2e_2e_2findex`. A `_` in the input is encoded
                // as well, as `_5f`, so every `_` in the output is followed by hex digits.
                builder.append('_').append(ch.code.toString(16))
            }
        }
        return builder.toString()
    }

    private data class Index(val sessions: List<ChatSession>, val config: ChatConfig?)

    private fun readIndex(): Index {
        /**
         * A missing or unreadable index counts as empty. The next write replaces the unreadable
         * file.
         */
        val json = read(indexFile()) ?: return Index(sessions = emptyList(), config = null)
        return Index(
            sessions = json.array("sessions").mapNotNull {
                // A malformed entry is skipped on its own, and the rest of the list still loads.
                it.takeIf(JsonElement::isJsonObject)?.asJsonObject?.let(ChatJson::readSession)
            },
            config = json.get("config")?.takeIf(JsonElement::isJsonObject)?.asJsonObject?.let(ChatJson::readConfig),
        )
    }

    private fun writeIndex(index: Index) {
        val json = JsonObject().apply {
            add("sessions", JsonArray().apply { index.sessions.forEach { add(ChatJson.session(it)) } })
            // The key is omitted when config is null, and readIndex reads its absence back as
            // null.
            index.config?.let { add("config", ChatJson.config(it)) }
        }
        write(indexFile(), json)
    }

    private fun readHistory(sessionId: String): List<ChatMessage> {
        val json = read(historyFile(sessionId)) ?: return emptyList()
        return json.array("messages").mapNotNull {
            it.takeIf(JsonElement::isJsonObject)?.asJsonObject?.let(ChatJson::readMessage)
        }
    }

    private fun writeHistory(sessionId: String, messages: List<ChatMessage>) {
        val json = JsonObject().apply {
            add("messages", JsonArray().apply { messages.forEach { add(ChatJson.message(it)) } })
        }
        write(historyFile(sessionId), json)
    }

    /**
     * Читает файл; `null` — файла нет либо он повреждён (чат стартует пустым).
     */
    private fun read(file: File): JsonObject? {
        if (!file.exists()) return null
        return runCatching {
            JsonParser.parseString(file.readText()).takeIf(JsonElement::isJsonObject)?.asJsonObject
        }.getOrElse { error ->
            log.w(TAG, "файл ${file.name} не разобран, считаем пустым")
            null
        }
    }

    /**
     * Пишет через временный файл: обрыв записи оставит старый файл целым вместо
     * наполовину переписанного.
     */
    private fun write(file: File, json: JsonObject) {
        // This lets the first write succeed on a root folder that does not exist yet.
        root.mkdirs()
        // The temporary file sits next to the target, so the rename stays in one directory.
        val tmp = File(file.parentFile, "${file.name}.tmp")
        tmp.writeText(json.toString())
        if (!tmp.renameTo(file)) {
            // Переименование не удалось — заменяем файл через резервную копию.
            backupAndReplace(file, tmp)
        }
    }

    /**
     * Запасной путь замены файла, когда [java.io.File.renameTo] вернул `false`.
     *
     * Старую версию уводим в `.bak`, а не удаляем сразу: если замена не пройдёт,
     * её можно вернуть одним переименованием.
     */
    private fun backupAndReplace(file: File, source: File) {
        val backup = File(file.parentFile, "${file.name}.bak")
        // A stale `.bak` left by an earlier failure is removed first, because `renameTo` is not
        // guaranteed to replace an existing target.
        backup.delete()
        // If the old file cannot be moved aside, the new content is discarded and the old file
        // stays as it was.
        if (file.exists() && !file.renameTo(backup)) {
            log.e(TAG, "не записан ${file.name}: старый файл не отодвинут", null)
            source.delete()
            throw IOException("не записан ${file.name}")
        }
        if (source.renameTo(file)) {
            backup.delete()
        } else {
            // Новый файл не встал — возвращаем старый.
            log.e(TAG, "не записан ${file.name}: возвращаю прежний", null)
            backup.renameTo(file)
            source.delete()
            throw IOException("не записан ${file.name}")
        }
    }

    private fun JsonObject.array(key: String): List<JsonElement> =
        (get(key)?.takeIf(JsonElement::isJsonArray)?.asJsonArray?.toList()).orEmpty()

    private companion object {
        const val TAG = "FileChatStore"

        /** Имя файла со списком сессий и настройками. */
        const val INDEX_FILE = "index.json"

        /** Потолок сохранённых сессий; более старые вытесняются. */
        const val MAX_SESSIONS = 20

        /** Потолок сообщений на сессию. */
        const val MAX_MESSAGES = 1_000
    }
}

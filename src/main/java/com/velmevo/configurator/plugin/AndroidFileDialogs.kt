package com.velmevo.configurator.plugin

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import com.velmevo.configurator.domain.port.plugin.FileDialogs
import com.velmevo.configurator.domain.port.plugin.UserFiles
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.FileNotFoundException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Системные диалоги файлов и доступ к выбранным файлам для плагинов. [FileDialogs]/[UserFiles]
 * реализованы на стандартных системных контрактах (SAF):
 *
 * - [openFile] / [openFiles] → лаунчеры открытия документа с MIME-фильтром.
 * - [saveFile] → лаунчер создания документа.
 * - [UserFiles.read] и остальные чтения/запись → через `ContentResolver` по выданному URI; ошибка
 *   чтения пробрасывается исключением.
 *
 * Лаунчеры привязываются через [attach] и отцепляются через [detach]. Запросы диалога
 * сериализуются мьютексом, чтобы ответ приходил к своему вызову. Если лаунчеров нет —
 * вызов возвращает `null` (или пустой список для [openFiles]).
 *
 * После выбора файла берётся постоянное разрешение на URI
 * (`ContentResolver.takePersistableUriPermission`), чтобы файл оставался доступным и позже.
 *
 * Синглтон ([Singleton]) разделяют обе абстракции [FileDialogs] и [UserFiles].
 */
@Singleton
class AndroidFileDialogs @Inject constructor(
    @ApplicationContext private val context: Context,
) : FileDialogs, UserFiles {

    /** Лаунчеры системных диалогов, связанные через [attach]. */
    class Launchers(
        val openFile: ActivityResultLauncher<Array<String>>,
        val openFiles: ActivityResultLauncher<Array<String>>,
        val createFile: ActivityResultLauncher<String>,
    )

    @Volatile
    private var launchers: Launchers? = null

    @Volatile
    private var pending: CompletableDeferred<Uri?>? = null

    @Volatile
    private var pendingMany: CompletableDeferred<List<Uri>>? = null

    /** Последовательность запросов диалога: общая для [openFile], [openFiles] и [saveFile] — один
     *  диалог за раз. */
    private val mutex = Mutex()

    /** Привязать лаунчеры. */
    fun attach(launchers: Launchers) {
        // This replaces any earlier launchers. A request that is already waiting is left
        // untouched.
        this.launchers = launchers
    }

    /** Отцепить лаунчеры — ещё ждущий результат вызов вернёт `null` (или пустой список). */
    fun detach() {
        launchers = null
        // Completing with null wakes the caller suspended in await, so it leaves the mutex;
        // without this, the mutex stays held and every later dialog waits forever.
        pending?.complete(null)
        pending = null
        pendingMany?.complete(emptyList())
        pendingMany = null
    }

    /** Доставить результат одиночного диалога (`null` — отмена выбора). */
    fun deliver(uri: Uri?) {
        pending?.complete(uri)
        // Cleared so that a later deliver with no open request completes nothing.
        pending = null
    }

    /** Доставить результат множественного открытия (пустой список — отмена выбора). */
    fun deliverMany(uris: List<Uri>) {
        pendingMany?.complete(uris)
        pendingMany = null
    }

    /** Множественное открытие. Возвращает список uri (с постоянным доступом, см. [persist])
     *  или пустой, если пользователь отменил выбор, либо лаунчеров нет. */
    override suspend fun openFiles(mimeTypes: List<String>): List<String> = mutex.withLock {
        val l = launchers ?: run {
            Log.w(TAG, "диалог запрошен без активной Activity")
            return@withLock emptyList()
        }
        val def = CompletableDeferred<List<Uri>>()
        // Set before the launch, as in request, so that deliverMany always finds this call's
        // deferred.
        pendingMany = def
        // MIME-фильтр передаётся массивом; пустой список — любые файлы.
        withContext(Dispatchers.Main) { l.openFiles.launch(mimeTypes.ifEmpty { listOf("*/*") }.toTypedArray()) }
        // Each URI is persisted before its string is returned, so the caller receives only URIs
        // for which a grant was attempted.
        def.await().map { it.also(::persist).toString() }
    }

    override suspend fun openFile(mimeTypes: List<String>): String? = request {
        it.openFile.launch(mimeTypes.ifEmpty { listOf("*/*") }.toTypedArray())
    }

    override suspend fun saveFile(defaultName: String?, mimeType: String?): String? = request {
        // Without a name, "file" is offered as the default name.
        it.createFile.launch(defaultName ?: "file")
    }

    /** Общий запрос: сериализует диалоги мьютексом и возвращает выбранный/созданный URI. */
    private suspend fun request(launch: (Launchers) -> Unit): String? = mutex.withLock {
        val l = launchers ?: run {
            Log.w(TAG, "диалог запрошен без активной Activity")
            return@withLock null
        }
        val def = CompletableDeferred<Uri?>()
        // Set before the launch so that a deliver arriving right after the dialog closes finds
        // this deferred. Only one exists at a time because the mutex is held until await returns.
        pending = def
        // Лаунчер запускается в Main.
        withContext(Dispatchers.Main) { launch(l) }
        val uri = def.await()
        uri?.also(::persist)?.toString()
    }

    /** Берём постоянное разрешение на чтение и запись выбранного URI. `SecurityException` значит,
     *  что провайдер такого разрешения не даёт; ошибка только логируется. */
    private fun persist(uri: Uri) {
        try {
            context.contentResolver.takePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
            )
        } catch (e: SecurityException) {
            // The failure is not rethrown, so the URI is still returned with only its temporary
            // grant.
            Log.d(TAG, "постоянное разрешение на $uri не выдано: ${e.message}")
        }
    }

    override suspend fun read(uri: String): String = withContext(Dispatchers.IO) {
        try {
            // A null stream throws FileNotFoundException; any exception is logged and rethrown.
            context.contentResolver.openInputStream(Uri.parse(uri))?.use { it.readBytes().toString(Charsets.UTF_8) }
                ?: throw FileNotFoundException(uri)
        } catch (e: Exception) {
            Log.e(TAG, "чтение $uri не удалось", e)
            throw e
        }
    }

    override suspend fun readBytes(uri: String, limit: Int): ByteArray = withContext(Dispatchers.IO) {
        try {
            // Чтение до limit байт или до конца потока; остаток потока не читается.
            context.contentResolver.openInputStream(Uri.parse(uri))?.use {
                val buffer = ByteArray(limit)
                var n = 0
                while (n < limit) {
                    val r = it.read(buffer, n, limit - n)
                    if (r < 0) break
                    n += r
                }
                // An empty stream or limit 0 gives an empty array. A shorter stream is trimmed:
                // limit 4096 and a 100-byte stream give 100 bytes.
                if (n <= 0) ByteArray(0) else buffer.copyOf(n)
            } ?: throw FileNotFoundException(uri)
        } catch (e: Exception) {
            Log.e(TAG, "чтение байтов $uri не удалось", e)
            throw e
        }
    }

    override suspend fun readAllBytes(uri: String): ByteArray = withContext(Dispatchers.IO) {
        try {
            context.contentResolver.openInputStream(Uri.parse(uri))?.use { it.readBytes() }
                ?: throw FileNotFoundException(uri)
        } catch (e: Exception) {
            Log.e(TAG, "чтение файла $uri не удалось", e)
            throw e
        }
    }

    override suspend fun displayName(uri: String): String? = withContext(Dispatchers.IO) {
        try {
            context.contentResolver.query(Uri.parse(uri), null, null, null, null)?.use { c ->
                val col = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                // getColumnIndex returns -1 when the column is absent, and moveToFirst is false on
                // an empty cursor; both give null.
                if (col >= 0 && c.moveToFirst()) c.getString(col) else null
            }
        } catch (e: Exception) {
            Log.e(TAG, "имя файла $uri не прочитано", e)
            null
        }
    }

    override suspend fun mimeType(uri: String): String = withContext(Dispatchers.IO) {
        // An unknown or unreadable type is reported as generic binary data.
        try {
            context.contentResolver.getType(Uri.parse(uri)) ?: UNKNOWN_MIME_TYPE
        } catch (e: Exception) {
            Log.e(TAG, "тип файла $uri не прочитан", e)
            UNKNOWN_MIME_TYPE
        }
    }

    override suspend fun write(uri: String, content: String): Boolean = withContext(Dispatchers.IO) {
        try {
            // The "wt" mode truncates, so shorter content leaves no tail of the old file. A null
            // stream from the provider gives false.
            context.contentResolver.openOutputStream(Uri.parse(uri), "wt")?.use {
                it.write(content.toByteArray(Charsets.UTF_8))
            } != null
        } catch (e: Exception) {
            Log.e(TAG, "запись в $uri не удалась", e)
            false
        }
    }

    private companion object {
        private const val TAG = "AndroidFileDialogs"
        private const val UNKNOWN_MIME_TYPE = "application/octet-stream"
    }
}

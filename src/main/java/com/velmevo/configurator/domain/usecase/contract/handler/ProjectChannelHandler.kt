/*
 * Exposes file operations under the "project" namespace, each a lambda stored by name in the
 * operations map. "open" and "saveAs" first ask the dialog port for a path and then use the file
 * port, while the other operations take a path straight from the arguments. Results are maps
 * holding the path and, where read, the content, with binary content sent as Base64.
 */
package com.velmevo.configurator.domain.usecase.contract.handler

import com.velmevo.configurator.domain.port.contract.ChannelHandler
import com.velmevo.configurator.domain.port.contract.ContractOperationHandler
import com.velmevo.configurator.domain.port.plugin.FileDialogs
import com.velmevo.configurator.domain.port.plugin.UserFiles
import java.util.Base64
import javax.inject.Inject

/**
 * Канал `project.*`: открыть/сохранить файл через ОС-диалог, читать/писать текст и бинарник, имя файла.
 * Системные зависимости скрыты за портами [FileDialogs] и [UserFiles]. Расширения фильтров диалога
 * переводятся в MIME в одном месте — в MIME-таблице.
 */
class ProjectChannelHandler @Inject constructor(
    private val dialogs: FileDialogs,
    private val files: UserFiles,
) : ChannelHandler {
    override val namespace = "project"

    override val operations: Map<String, ContractOperationHandler> = mapOf(
        "open" to ContractOperationHandler { args, _ ->
            val path = dialogs.openFile(args.getAnyOrNull(0).mimeTypes()) ?: return@ContractOperationHandler null
            files.read(path)?.let { mapOf("path" to path, "content" to it) }
        },
        "saveAs" to ContractOperationHandler { args, _ ->
            val content = args.getString(0)
            val options = args.getAnyOrNull(1) as? Map<*, *>
            val defaultPath = options?.get("defaultPath") as? String
            val defaultName = defaultPath?.substringAfterLast('/')
            val saved = dialogs.saveFile(defaultName, mimeType(defaultName)) ?: return@ContractOperationHandler null
            // check throws IllegalStateException when the port reports a failed write, so the
            // caller never gets a path that was not written.
            check(files.write(saved, content)) { "не удалось записать $saved" }
            mapOf("path" to saved)
        },
        "writeFile" to ContractOperationHandler { args, _ ->
            val path = args.getString(0)
            check(files.write(path, args.getString(1))) { "не удалось записать $path" }
            mapOf("path" to path)
        },
        "readFile" to ContractOperationHandler { args, _ ->
            val path = args.getString(0)
            files.read(path)?.let { mapOf("path" to path, "content" to it) }
                ?: error("не удалось прочитать $path")
        },
        "getFileName" to ContractOperationHandler { args, _ ->
            files.displayName(args.getString(0))
        },
        "readFileBinary" to ContractOperationHandler { args, _ ->
            val path = args.getString(0)
            val bytes = files.readAllBytes(path) ?: error("не удалось прочитать $path")
            // Bytes are sent as standard Base64 text, since raw bytes cannot go into the map as a
            // string.
            mapOf("path" to path, "content" to Base64.getEncoder().encodeToString(bytes))
        },
    )

    /**
     * Вытаскивает MIME-типы из фильтров диалога (`{filters: [{extensions: [...]}]}`).
     * Неизвестные расширения просто игнорируются.
     */
    private fun Any?.mimeTypes(): List<String> {
        // Anything that is not a map with a "filters" list gives an empty list. Non-map filters
        // and non-string extensions are skipped.
        val filters = (this as? Map<*, *>)?.get("filters") as? List<*> ?: return emptyList()
        return filters
            .mapNotNull { it as? Map<*, *> }
            .flatMap { it["extensions"] as? List<*> ?: emptyList<Any>() }
            .filterIsInstance<String>()
            .mapNotNull { MIME_BY_EXTENSION[it.lowercase()] }
            .distinct()
    }

    private fun mimeType(fileName: String?): String =
        MIME_BY_EXTENSION[fileName?.substringAfterLast('.', "")?.lowercase()] ?: "*/*"

    private companion object {
        /** Расширение файла → MIME-тип. */
        val MIME_BY_EXTENSION = mapOf(
            "gcm" to "application/octet-stream",
            "txt" to "text/plain",
            "csv" to "text/csv",
            "json" to "application/json",
            "xml" to "text/xml",
            "bin" to "application/octet-stream",
        )
    }
}

package com.velmevo.configurator.domain.usecase.contract.handler

import com.velmevo.configurator.domain.port.contract.ChannelHandler
import com.velmevo.configurator.domain.port.contract.ContractOperationHandler
import com.velmevo.configurator.domain.port.plugin.FileDialogs
import javax.inject.Inject

/**
 * `dialog.*` channel — native open/save file dialogs.
 *
 * `openFile(options)` / `saveFile(options)` receive the renderer's DialogOptions object: its `filters` become MIME types, `multiSelections` selects
 * multi-file open, and `saveFile`'s suggested filename is `defaultPath` minus the leading directory, with its extension's MIME type passed along.
 */
class DialogChannelHandler @Inject constructor(private val dialogs: FileDialogs) : ChannelHandler {

    override val namespace = "dialog"

    override val operations: Map<String, ContractOperationHandler> = mapOf(
        "openFile" to ContractOperationHandler { args, _ ->
            val options = args.getAnyOrNull(0)
            val types = options.mimeTypes()
            // Only a literal Boolean true enables multi-select; a missing options map, a missing
            // key or a string "true" all give single-file open.
            val multiple = (options as? Map<*, *>)?.get("multiSelections") == true
            if (multiple) dialogs.openFiles(types) else dialogs.openFile(types)
        },
        "saveFile" to ContractOperationHandler { args, _ ->
            val options = args.getAnyOrNull(0) as? Map<*, *>
            val defaultPath = options?.get("defaultPath") as? String
            // With no '/' the whole path is kept, so "logs/a.txt" and "a.txt" both suggest
            // "a.txt". A missing defaultPath suggests null.
            val suggested = defaultPath?.substringAfterLast('/')
            dialogs.saveFile(suggested, mimeType(suggested))
        },
    )

    /** Flattens the `filters` extensions to the known MIME types, without duplicates. */
    private fun Any?.mimeTypes(): List<String> {
        // Options that are not a map, or that have no `filters` list, give no MIME types.
        val filters = (this as? Map<*, *>)?.get("filters") as? List<*> ?: return emptyList()
        return filters
            .filterIsInstance<Map<*, *>>()
            .flatMap { (it["extensions"] as? List<*>).orEmpty() }
            .filterIsInstance<String>()
            .mapNotNull { MIME_BY_EXTENSION[it.lowercase()] }
            .distinct()
    }

    private fun mimeType(fileName: String?): String {
        val ext = fileName?.substringAfterLast('.', "")?.lowercase()
        return MIME_BY_EXTENSION[ext] ?: "*/*"
    }

    private companion object {
        // Extension -> MIME type for dialog file filters; unknown extensions are dropped or fall back to "*/*".
        val MIME_BY_EXTENSION = mapOf(
            "txt" to "text/plain",
            "log" to "text/plain",
            "csv" to "text/csv",
            "json" to "application/json",
            "xml" to "text/xml",
            "bin" to "application/octet-stream",
        )
    }
}

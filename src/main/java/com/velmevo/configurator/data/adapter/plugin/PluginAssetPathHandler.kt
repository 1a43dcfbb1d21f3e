package com.velmevo.configurator.data.adapter.plugin

import android.content.Context
import android.util.Log
import android.webkit.MimeTypeMap
import android.webkit.WebResourceResponse

import androidx.webkit.WebViewAssetLoader

import java.io.ByteArrayInputStream
import java.io.IOException

/**
 * Отдаёт файлы плагина из `assets/plugins/<pluginId>/`.
 *
 * В точку входа ([entryFile]) первым скриптом в `<head>` вставляется platform-shim.js,
 * чтобы `__bridge_*` были определены до кода плагина. Пустой shim не вставляется.
 */
class PluginAssetPathHandler(
    private val context: Context,
    private val pluginId: String,
    private val entryFile: String,
    private val platformShimJs: () -> String
) : WebViewAssetLoader.PathHandler {

    override fun handle(path: String): WebResourceResponse? {
        val assetPath = "$PLUGINS_DIR/$pluginId/$path"
        return try {
            val mime = mimeType(path)
            if (path == entryFile) {
                val html = context.assets.open(assetPath).bufferedReader().use { it.readText() }
                val bytes = injectShim(html).toByteArray(Charsets.UTF_8)
                WebResourceResponse(mime, "UTF-8", ByteArrayInputStream(bytes))
            } else {
                WebResourceResponse(mime, null, context.assets.open(assetPath))
            }
        } catch (e: IOException) {
            Log.w(TAG, "$pluginId: нет файла $assetPath")
            // Как у AssetsPathHandler: пустой ответ, запрос не уходит в сеть.
            WebResourceResponse(null, null, null)
        }
    }

    /** Вставляет shim сразу после `<head>`; без `<head>` — в начало страницы. */
    private fun injectShim(html: String): String {
        val shim = platformShimJs()
        if (shim.isEmpty()) return html
        // "</script" внутри текста закрыл бы тег раньше времени.
        val tag = "<script>\n${shim.replace("</script", "<\\/script")}\n</script>"
        val head = HEAD_TAG.find(html) ?: return tag + html
        return html.substring(0, head.range.last + 1) + tag + html.substring(head.range.last + 1)
    }

    private fun mimeType(path: String): String {
        val ext = path.substringAfterLast('.', "").lowercase()
        return MIME_BY_EXTENSION[ext]
            ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
            ?: "application/octet-stream"
    }

    private companion object {
        const val TAG = "PluginAssetPathHandler"
        const val PLUGINS_DIR = "plugins"
        val HEAD_TAG = Regex("<head(\\s[^>]*)?>", RegexOption.IGNORE_CASE)
        val MIME_BY_EXTENSION = mapOf(
            "html" to "text/html",
            "htm" to "text/html",
            "js" to "text/javascript",
            "mjs" to "text/javascript",
            "css" to "text/css",
            "json" to "application/json",
            "svg" to "image/svg+xml",
            "wasm" to "application/wasm",
        )
    }
}

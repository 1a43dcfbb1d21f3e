package com.velmevo.configurator.data.adapter.plugin

import android.content.Context
import android.util.Xml
import com.velmevo.configurator.domain.port.plugin.CommandTranslations
import com.velmevo.configurator.domain.repository.LoggerRepository
import org.xmlpull.v1.XmlPullParser
import java.util.concurrent.ConcurrentHashMap

/**
 * Переводы команд для плагинов.
 *
 * Читает словарь `assets/translations/commands_<lang>.xml`, где каждая запись —
 * элемент `<item>` с атрибутами `name`, `tr` и необязательным `hint`:
 * ```xml
 * <item name="phoneNumber" tr="Номера телефонов" hint="..."/>
 * ```
 * Парсинг идёт прямо из APK через [Context.getAssets]. Результат кэшируется по коду языка.
 * При отсутствии/ошибке файла возвращает пустую Map (английский — без файла).
 *
 * Реализует [CommandTranslations].
 */
class AssetCommandTranslations(
    private val context: Context,
    private val log: LoggerRepository
) : CommandTranslations {

    private val cache = ConcurrentHashMap<String, Map<String, Map<String, String>>>()

    /**
     * The first value stored for a language is kept. A failed or missing file is cached as an
     * empty map too, so it is not retried.
     */
    override fun load(language: String): Map<String, Map<String, String>> =
        cache.getOrPut(language) { parse(language) }

    /**
     * @return Map<name, Map<"tr"|"hint", value>>; "hint" есть только если он непустой.
     *         Пустой Map при отсутствии файла/ошибке (английский — без файла).
     */
    private fun parse(language: String): Map<String, Map<String, String>> {
        // Exact match only, so another spelling of "en" still looks for a file.
        if (language == "en") return emptyMap() // английский — файл не читается

        val filePath = "$TRANSLATIONS_DIR/commands_$language.xml"
        val result = mutableMapOf<String, Map<String, String>>()
        try {
            context.assets.open(filePath).use { stream ->
                val parser = Xml.newPullParser().apply {
                    setInput(stream, "UTF-8")
                }
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    if (parser.eventType == XmlPullParser.START_TAG && parser.name == "item") {
                        // An item without name or tr is skipped. continue moves on to the next
                        // parser event.
                        val name = parser.getAttributeValue(null, "name") ?: continue
                        val tr = parser.getAttributeValue(null, "tr") ?: continue
                        val hint = parser.getAttributeValue(null, "hint")
                        // An empty hint counts as absent. A repeated name overwrites the earlier
                        // entry.
                        result[name] = if (!hint.isNullOrEmpty()) {
                            mapOf("tr" to tr, "hint" to hint)
                        } else {
                            mapOf("tr" to tr)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            log.w(TAG, "переводы команд для '$language' не прочитаны: ${e.message}")
            // Any error drops the entries already read, so the result is never partial.
            return emptyMap()
        }
        log.i(TAG, "переводы команд '$language': ${result.size} записей")
        return result
    }

    private companion object {
        const val TAG = "AssetCommandTranslations"
        const val TRANSLATIONS_DIR = "translations"
    }
}

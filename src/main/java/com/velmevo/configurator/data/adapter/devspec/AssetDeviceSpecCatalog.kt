/*
 * Exposes the XML device descriptions bundled in the app's assets. list walks the hw folder three
 * levels deep, by boot generation, hardware version and firmware, and turns each .xml file into a
 * reference. read rebuilds the same path from a reference to load its text. Both run on the IO
 * dispatcher.
 */
package com.velmevo.configurator.data.adapter.devspec

import android.content.Context
import com.velmevo.configurator.domain.model.devspec.XmlConfigRef
import com.velmevo.configurator.domain.port.devspec.DeviceSpecCatalog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Каталог XML-описаний из ассетов: hw/<поколение загрузчика>/<версия железа>/<прошивка>.xml.
 */
class AssetDeviceSpecCatalog(private val context: Context) : DeviceSpecCatalog {

    override suspend fun list(): List<XmlConfigRef> = withContext(Dispatchers.IO) {
        val assets = context.assets
        buildList {
            // A level for which assets.list returns null counts as empty, so a missing folder only
            // leaves its entries out.
            for (boot in assets.list(ROOT).orEmpty()) {
                for (hw in assets.list("$ROOT/$boot").orEmpty()) {
                    for (file in assets.list("$ROOT/$boot/$hw").orEmpty()) {
                        if (file.endsWith(XML_SUFFIX)) {
                            add(XmlConfigRef(boot, hw, file.removeSuffix(XML_SUFFIX)))
                        }
                    }
                }
            }
        }
    }

    // Любая ошибка чтения даёт null.
    override suspend fun read(ref: XmlConfigRef): String? = withContext(Dispatchers.IO) {
        // Must mirror the layout list walks so that a reference maps back to its file; e.g. boot
        // g2, hardware 3, firmware 1.4 gives hw/g2/3/1.4.xml.
        val path = "$ROOT/${ref.bootGeneration}/${ref.hardwareVersion}/${ref.firmwareVersion}$XML_SUFFIX"
        runCatching { context.assets.open(path).bufferedReader().use { it.readText() } }.getOrNull()
    }

    private companion object {
        const val ROOT = "hw"
        const val XML_SUFFIX = ".xml"
    }
}

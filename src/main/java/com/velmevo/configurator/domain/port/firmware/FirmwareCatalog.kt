package com.velmevo.configurator.domain.port.firmware

import com.velmevo.configurator.domain.model.firmware.FirmwareCatalogEntry

/**
 * Список доступных версий прошивки под конкретное устройство (по поколениям загрузчика и железа).
 */
interface FirmwareCatalog {
    /**
     * Failure is carried in the returned Result rather than thrown.
     */
    suspend fun fetch(bootGeneration: Int, hardGeneration: Int, lang: String): Result<List<FirmwareCatalogEntry>>
}

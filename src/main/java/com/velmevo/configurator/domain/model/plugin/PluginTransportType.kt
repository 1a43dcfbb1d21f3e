package com.velmevo.configurator.domain.model.plugin

import com.velmevo.configurator.domain.model.contract.WireValue

/**
 * Транспорт канала связи плагина с устройством; [value] — имя транспорта
 * в wire-формате.
 */
enum class PluginTransportType(override val value: String) : WireValue {
    /** Последовательный канал связи. */
    SERIAL("serial"),

    /** Канал BLE. */
    BLE("ble"),

    /** Удалённый API. */
    REMOTE("remote-api"),
}

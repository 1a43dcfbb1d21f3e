package com.velmevo.configurator.domain.model.contract

/**
 * Имена каналов событий. Канал данных устройства `device:on-data:<event>`
 * зависит от имени события и строится через [deviceData].
 */
object EventChannel {
    /**
     * Channels are matched by these exact strings, so editing a value renames the channel.
     */
    const val DEVICE_CONNECT: String = "device:on-connect"
    const val DEVICE_DISCONNECT: String = "device:on-disconnect"
    const val SETTINGS_CHANGE: String = "settings:on-change"
    const val I18N_LANGUAGE_CHANGE: String = "i18n:on-language-change"
    const val AUTH_STATE_CHANGE: String = "auth:on-state-change"
    const val DEVICE_INFO_UPDATED: String = "device:info-updated"

    const val COMMAND_CATALOG_CHANGED: String = "command-catalog:changed"

    const val DIAGNOSTIC_EVENT: String = "diagnostic:event"

    const val DIAGNOSTIC_STATUS_CHANGED: String = "diagnostic:status-changed"

    const val CFGDATA_PROGRESS: String = "cfgdata:progress"
    const val FIRMWARE_PROGRESS: String = "firmware:progress"
    const val SCRIPT_PROGRESS: String = "script:progress"

    // Жизненный цикл плагина
    object Lifecycle {
        const val ACTIVATE: String = "plugin:on-activate"
        const val DEACTIVATE: String = "plugin:on-deactivate"
    }

    /** Собрать канал данных устройства для конкретного имени события. */
    fun deviceData(event: String): String = "$DEVICE_DATA_PREFIX$event"

    /**
     * Shared by deviceData and DEVICE_DATA_TEMPLATE: deviceData("gps") gives "device:on-data:gps",
     * while the escaped template keeps a literal "device:on-data:${event}" placeholder.
     */
    private const val DEVICE_DATA_PREFIX = "device:on-data:"
    /** Шаблон имени канала данных устройства с подстановкой `${event}`. */
    const val DEVICE_DATA_TEMPLATE: String = "$DEVICE_DATA_PREFIX\${event}"
}

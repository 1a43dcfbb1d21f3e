package com.velmevo.configurator.domain.model.plugin

/** Почему слоты функционального плагина не разрешены. */
enum class SlotUnresolvedReason {
    /** Нет подключённого устройства. */
    NO_DEVICE,
    /** Плагин не поддерживает семейство подключённого устройства. */
    UNSUPPORTED_FAMILY,
    /** Нет флага скрипта. */
    NO_SCRIPT_FLAG,
}

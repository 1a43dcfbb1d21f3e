package com.velmevo.configurator.domain.model.script

/**
 * Сохранённый на приборе скрипт; размер может быть неизвестен.
 */
data class DeviceScript(
    val name: String,
    val sizeBytes: Int?,
) {
    /** Является ли скрипт фильтром (по суффиксу имени, без учёта регистра). */
    val isFilter: Boolean
        get() = name.endsWith(FILTER_SUFFIX, ignoreCase = true)

    companion object {
        // Matched case-insensitively at the end, so "track.FILTER" counts as a filter.
        const val FILTER_SUFFIX = ".filter"
    }
}

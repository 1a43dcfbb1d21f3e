package com.velmevo.configurator.domain.model.chat

/**
 * Допустимое значение параметра-списка: [value] отправляется прибору, [name] — его подпись.
 */
data class CatalogOption(
    val name: String,
    val value: String,
)

/*
 * Describes one command parameter with its type, optional numeric bounds, default value and
 * options, which default to empty.
 */
package com.velmevo.configurator.domain.model.chat

data class CatalogParam(
    val name: String,
    val type: String,
    val hint: String? = null,
    val dimension: String? = null,
    val min: Double? = null,
    val max: Double? = null,
    val default: String? = null,
    val options: List<CatalogOption> = emptyList()
)

/*
 * Holds one catalog command with its parameters, optional setup template, mode and slot range,
 * plus a hidden flag.
 */
package com.velmevo.configurator.domain.model.chat

data class CatalogCommand(
    val testCommand: String,
    val name: String,
    val hint: String? = null,
    val setupTemplate: String? = null,
    val mode: String? = null,
    val params: List<CatalogParam> = emptyList(),
    val slotRange: IntRange? = null,
    val hidden: Boolean = false
)

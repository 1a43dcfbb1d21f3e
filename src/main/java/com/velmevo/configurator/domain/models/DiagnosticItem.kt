package com.velmevo.configurator.domain.models

/**
 * Элемент страницы диагностики.
 */
data class DiagnosticItem(
    val idHex: String,
    override val name: String,
    val bitIndex: Int?,
    override val reqs: String
) : SharedElement()

/*
 * One diagnostic log line kept as raw text with an id.
 */
package com.velmevo.configurator.domain.models.diagnostic

data class DiagnosticLogEntry(
    val id: Int,
    val raw: String
)

/*
 * Snapshot of diagnostic state; defaults describe an inactive, non-receiving session at debug
 * level 2.
 */
package com.velmevo.configurator.domain.models.diagnostic

data class DiagnosticStatus(
    val isActive: Boolean = false,
    val isReceiving: Boolean = false,
    val channels: List<String> = emptyList(),
    val debugLevel: Int = 2
)

/*
 * Reports a diagnostic buffer's current size alongside its maximum size.
 */
package com.velmevo.configurator.domain.models.diagnostic

data class DiagnosticBufferStats(
    val size: Int,
    val maxSize: Int
)

/*
 * One diagnostic channel: hex id, display name, bit position and optional requirements.
 */
package com.velmevo.configurator.domain.models.diagnostic

data class DiagnosticChannel(
    val id: String,            // "0x602"
    val name: String,          // "Вольтметр"
    val bit: Int,              // 19
    val requirements: String? = null
)

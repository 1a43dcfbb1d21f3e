package com.velmevo.configurator.domain.model.firmware

/**
 * Any unknown numeric type code ends up as CUSTOM here.
 */
data class FirmwareBinaryHeader(
    val headerVersion: Int,
    val type: FirmwareBinaryType,
    val major: Int,
    val minor: Int,
    val timestamp: Int,
    val version: String,
    val size: Long,
    val stability: Long,
    val attributes: Long
)

/*
 * Holds the fields read from a firmware binary header: format, part type, version numbers, part id
 * and timestamp.
 */
package com.velmevo.configurator.domain.model.firmware

data class FirmwareBinaryHeader(
    val formatVersion: Int,
    val partType: FirmwareBinaryType,
    val major: Int,
    val minor: Int,
    val patch: Int,
    val version: String,
    val partId: Long,
    val timestamp: Long,
    val reserved: Long
)

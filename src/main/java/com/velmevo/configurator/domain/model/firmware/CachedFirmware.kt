/*
 * Records a cached firmware's server version, with an optional binary version and timestamp.
 */
package com.velmevo.configurator.domain.model.firmware

data class CachedFirmware(
    val serverVersion: String,
    val binaryVersion: String? = null,
    val firmwareTimestamp: Int? = null
)

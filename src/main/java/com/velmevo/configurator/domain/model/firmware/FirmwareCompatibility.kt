/*
 * Pairs two optional string lists, sp1 and sp2; either may be null.
 */
package com.velmevo.configurator.domain.model.firmware

data class FirmwareCompatibility(
    val sp1: List<String>? = null,
    val sp2: List<String>? = null,
)

/*
 * Version string of one component, with an optional commit value.
 */
package com.velmevo.configurator.domain.model.firmware

data class FirmwareComponent(
    val version: String,
    val commit: String? = null,
)

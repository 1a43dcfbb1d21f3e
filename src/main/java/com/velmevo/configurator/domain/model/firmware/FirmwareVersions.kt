/*
 * Groups optional versions for the five components named in FirmwareTarget, plus stability as
 * unparsed text and two optional timestamps.
 */
package com.velmevo.configurator.domain.model.firmware

data class FirmwareVersions(
    val firmware: FirmwareComponent? = null,
    val bootloader: FirmwareComponent? = null,
    val recovery: FirmwareComponent? = null,
    val wifi: FirmwareComponent? = null,
    val ble: FirmwareComponent? = null,
    val stabilityRaw: String? = null,
    val currentFirmwareTimestamp: Long? = null,
    val minAllowedTimestamp: Long? = null,
)

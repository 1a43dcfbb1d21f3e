/*
 * Holds four optional manufacturer fields, any of which may be null.
 */
package com.velmevo.configurator.data.models

data class ExtendedManufacturerData(
    val temperature: Int?,
    val batteryLevel: Int?,
    val statusFlags: Int?,
    val imei: String?
)

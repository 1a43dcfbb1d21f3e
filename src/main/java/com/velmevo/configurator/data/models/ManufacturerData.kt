/*
 * Groups a company id and availability values with optional extended data.
 */
package com.velmevo.configurator.data.models

data class ManufacturerData(
    val companyId: Int,
    val isAvailable: Boolean,
    val availabilityFlag: Int,
    val extendedData: ExtendedManufacturerData?
)

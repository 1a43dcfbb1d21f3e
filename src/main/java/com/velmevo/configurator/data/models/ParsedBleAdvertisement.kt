/*
 * Holds one parsed BLE advertisement: a device id, signal values and optional manufacturer data.
 */
package com.velmevo.configurator.data.models

data class ParsedBleAdvertisement(
    val deviceId: String,
    val name: String?,
    val rssi: Int,
    val txPower: Int?,
    val manufacturerData: ManufacturerData?
)

/*
 * Describes one BLE device; its name, tx power, battery level and IMEI may be null.
 */
package com.velmevo.configurator.domain.models

data class BleDevice(
    val deviceId: String,
    val name: String?,
    val rssi: Int,
    val txPower: Int?,
    val isAvailable: Boolean,
    val batteryLevel: Int?,
    val imei: String?
)

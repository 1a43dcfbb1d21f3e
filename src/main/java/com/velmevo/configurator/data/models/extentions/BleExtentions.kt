package com.velmevo.configurator.data.models.extentions

import com.velmevo.configurator.data.models.ParsedBleAdvertisement
import com.velmevo.configurator.domain.models.BleDevice

/**
 * Разобранное объявление → [BleDevice]. Без данных производителя прибор считается доступным,
 * заряд и IMEI остаются null.
 */
fun ParsedBleAdvertisement.toBleDevice(): BleDevice = BleDevice(
    deviceId = deviceId,
    name = name,
    rssi = rssi,
    txPower = txPower,
    isAvailable = manufacturerData?.isAvailable ?: true,
    batteryLevel = manufacturerData?.extendedData?.batteryLevel,
    imei = manufacturerData?.extendedData?.imei
)

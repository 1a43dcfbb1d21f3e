package com.velmevo.configurator.domain.models

// Identity key: non-blank IMEI, else non-blank name, else device id.
fun BleDevice.identity(): String = imei?.takeIf { it.isNotBlank() } ?: name?.takeIf { it.isNotBlank() } ?: deviceId

// Replaces the device with the same identity, or appends it.
fun List<BleDevice>.upsert(device: BleDevice): List<BleDevice> {
    val key = device.identity()
    // Only the first match is replaced; later duplicates remain.
    val idx = indexOfFirst { it.identity() == key }
    return if (idx < 0) {
        this + device
    } else {
        // Edits a copy, leaving the receiver unchanged.
        toMutableList().also { it[idx] = device }
    }
}

/*
 * Turns one BLE ScanResult into a ParsedBleAdvertisement; a null result means nothing was parsed.
 */
package com.velmevo.configurator.data.localRepository

import android.bluetooth.le.ScanResult
import com.velmevo.configurator.data.models.ParsedBleAdvertisement

interface BleAdvertiseParserRepository {
    fun parse(result: ScanResult): ParsedBleAdvertisement?
}

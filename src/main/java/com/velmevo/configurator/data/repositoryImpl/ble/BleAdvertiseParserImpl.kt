/*
 * Turns a BLE scan result into a ParsedBleAdvertisement, but only when the advertisement lists one
 * of the two GS service UUIDs. parse collects and checks the service UUIDs, then hands the
 * manufacturer-specific data map to parseManufacturerData. That method reads a one-byte
 * availability flag and passes any remaining bytes to parseExtendedData. parseExtendedData reads
 * fixed byte offsets and decodes a packed number through parseBcd. The class keeps no state, so
 * each call depends only on its ScanResult.
 */
package com.velmevo.configurator.data.repositoryImpl.ble

import android.bluetooth.le.ScanResult
import android.util.SparseArray
import com.velmevo.configurator.data.localRepository.BleAdvertiseParserRepository
import com.velmevo.configurator.data.models.ExtendedManufacturerData
import com.velmevo.configurator.data.models.ManufacturerData
import com.velmevo.configurator.data.models.ParsedBleAdvertisement
import javax.inject.Inject

class BleAdvertiseParserImpl @Inject constructor() : BleAdvertiseParserRepository {

    /**
     * Null means the result is of no interest: either there is no scan record or neither service
     * UUID is advertised.
     */
    override fun parse(result: ScanResult): ParsedBleAdvertisement? {
        val scanRecord = result.scanRecord ?: return null

        // UUIDs are lowercased because the constants they are matched against are lowercase
        // strings; a record without service UUIDs gives an empty list and is rejected below.
        val serviceUuids = scanRecord.serviceUuids
            ?.map { it.uuid.toString().lowercase() }
            ?: emptyList()

        val hasGalileoService = GS_DEVICE_SERVICE in serviceUuids || GS_SPS_SERVICE in serviceUuids
        if (!hasGalileoService) return null

        // Missing manufacturer data only leaves manufacturerData null; the advertisement is still
        // returned.
        val manufacturerData = scanRecord.manufacturerSpecificData
            ?.let { parseManufacturerData(it) }

        return ParsedBleAdvertisement(
            deviceId = result.device.address,
            name = scanRecord.deviceName,
            rssi = result.rssi,
            txPower = scanRecord.txPowerLevel,
            manufacturerData = manufacturerData
        )
    }

    /**
     * Only the first entry with VELMEVO_COMPANY_ID is used; if its payload is empty the result
     * is null without checking other entries.
     */
    private fun parseManufacturerData(map: SparseArray<ByteArray>): ManufacturerData? {
        for (i in 0 until map.size()) {
            val companyId = map.keyAt(i)
            val data = map.valueAt(i)

            if (companyId == VELMEVO_COMPANY_ID) {
                val flag = data.getOrNull(0)
                if (flag != null) {
                    // Masking with 0xFF reads the byte as unsigned, so raw -1 becomes 255, and
                    // only the value 1 counts as active.
                    val flagInt = flag.toInt() and 0xFF
                    val isActive = flagInt == 1

                    val extendedData = if (data.size > 1) {
                        // The extended block starts after the flag byte, so its index 0 is payload
                        // byte 1.
                        parseExtendedData(data.copyOfRange(1, data.size))
                    } else {
                        null
                    }

                    return ManufacturerData(
                        companyId = companyId,
                        isAvailable = isActive,
                        availabilityFlag = flagInt,
                        extendedData = extendedData
                    )
                }
                return null
            }
        }
        return null
    }

    private fun parseExtendedData(data: ByteArray): ExtendedManufacturerData {
        val statusCode = data.getOrNull(0)
            ?.toInt()
            ?.and(0xFF)

        // The byte is read signed, so raw 128..255 become negative and, like 101..127, end up
        // null.
        val batteryPercentage = data.getOrNull(1)
            ?.toInt()
            ?.takeIf { it in 0..100 }

        // Temperature stays signed: a byte 0xF6 gives -10.
        val temperature = data.getOrNull(2)?.toInt()

        // Bytes 3..10 of the block, eight bytes holding up to sixteen nibbles, are needed; with
        // fewer than 11 bytes the number is null.
        val serialNumber = if (data.size >= 11) {
            parseBcd(data.copyOfRange(3, 11), maxDigits = 15)
        } else {
            null
        }

        return ExtendedManufacturerData(
            temperature = temperature,
            batteryLevel = batteryPercentage,
            statusFlags = statusCode,
            imei = serialNumber
        )
    }

    private fun parseBcd(bytes: ByteArray, maxDigits: Int): String {
        val sb = StringBuilder()
        for (byte in bytes) {
            val high = (byte.toInt() shr 4) and 0x0F
            val low = byte.toInt() and 0x0F

            // Nibbles above 9 are skipped rather than rejected, and output stops at maxDigits;
            // bytes 0x12, 0x3F give "123".
            if (high <= 9 && sb.length < maxDigits) {
                sb.append(high)
            }
            if (low <= 9 && sb.length < maxDigits) {
                sb.append(low)
            }
        }
        return sb.toString()
    }
}

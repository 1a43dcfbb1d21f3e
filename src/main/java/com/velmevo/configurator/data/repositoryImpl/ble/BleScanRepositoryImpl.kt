/*
 * Runs an Android BLE scan and publishes accepted devices as a StateFlow list. Each scan result
 * goes through the parser, and accepted advertisements are converted to BleDevice and merged into
 * the list with upsert. startScan clears the list before starting, so observers see only devices
 * from the current scan. stopScan passes the same callback object, which the scanner uses to
 * identify the scan to stop.
 */
package com.velmevo.configurator.data.repositoryImpl.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import com.velmevo.configurator.data.localRepository.BleAdvertiseParserRepository
import com.velmevo.configurator.data.models.extentions.toBleDevice
import com.velmevo.configurator.domain.models.BleDevice
import com.velmevo.configurator.domain.models.upsert
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.ble.BleScanRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Реализация сканера BLE на [android.bluetooth.le.BluetoothLeScanner].
 */
class BleScanRepositoryImpl(
    private val context: Context,
    private val parser: BleAdvertiseParserRepository,
    private val log: LoggerRepository
) : BleScanRepository {

    // Read on each use: the adapter has no scanner while Bluetooth is off.
    private val bluetoothLeScanner
        get() = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter.bluetoothLeScanner

    /**
     * Written only by startScan and the scan callback; update applies upsert to the latest list,
     * so concurrent results are not lost.
     */
    private val _devices = MutableStateFlow<List<BleDevice>>(emptyList())

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            // получаем распарсенное объявление
            val advertise = parser.parse(result)
            // Results the parser rejects are dropped without logging.
            if (advertise != null) {
                _devices.update { list ->
                    list.upsert(advertise.toBleDevice())
                }
            }
        }

        // A failed start is only logged; the list stays as startScan left it, empty.
        override fun onScanFailed(errorCode: Int) {
            log.e(TAG, "сканирование BLE не началось, код $errorCode")
        }
    }

    override fun observeScanResults(): Flow<List<BleDevice>> = _devices

    @SuppressLint("MissingPermission")
    override suspend fun startScan() {
        _devices.value = emptyList()
        // With Bluetooth off the scanner is null and the call is skipped silently, leaving an
        // empty list and no error.
        bluetoothLeScanner?.startScan(scanCallback)
    }

    @SuppressLint("MissingPermission")
    override suspend fun stopScan() {
        // A null scanner here skips the stop; the callback object stays the same across calls, so
        // stop matches the earlier start.
        bluetoothLeScanner?.stopScan(scanCallback)
    }

    private companion object {
        const val TAG = "BleScan"
    }
}

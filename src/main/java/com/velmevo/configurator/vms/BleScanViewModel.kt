/*
 * Exposes two UI state flows, one for the BLE scan and one for the Bluetooth adapter, each filled
 * by collecting a use-case flow in viewModelScope and copying every emission into a
 * MutableStateFlow. Adapter monitoring starts at construction and runs for the view model's
 * lifetime. A scan runs only when startScan is called, and it is stopped synchronously when the
 * view model is cleared.
 */
package com.velmevo.configurator.vms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmevo.configurator.domain.models.BleScanUiState
import com.velmevo.configurator.domain.models.BluetoothState
import com.velmevo.configurator.domain.usecase.bleScan.ScanBleDevicesUseCase
import com.velmevo.configurator.domain.usecase.permissions.RequestPermissionUseCase
import com.velmevo.configurator.domain.usecase.receivers.StartBluetoothMonitorUseCase
import jakarta.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class BleScanViewModel @Inject constructor(
    private val scanBleDevicesUseCase: ScanBleDevicesUseCase,
    private val permissionsCheckerUseCase: RequestPermissionUseCase,
    private val startBluetoothMonitorUseCase: StartBluetoothMonitorUseCase
) : ViewModel() {

    private val _uiState = MutableStateFlow(BleScanUiState())
    val uiState: StateFlow<BleScanUiState> = _uiState

    /**
     * Reads Disabled until the monitor flow emits its first state, whatever the adapter's real
     * state is.
     */
    private val _bluetoothState = MutableStateFlow<BluetoothState>(BluetoothState.Disabled)
    val bluetoothState: StateFlow<BluetoothState> = _bluetoothState

    init {
        observeBluetoothState()
    }

    private fun observeBluetoothState() {
        viewModelScope.launch {
            startBluetoothMonitorUseCase()
                .collect { state ->
                    _bluetoothState.value = state
                }
        }
    }

    /**
     * Runs synchronously on the caller's thread and returns the use case's single verdict for the
     * whole array.
     */
    fun checkPermission(permissions: Array<String>): Boolean =
        permissionsCheckerUseCase.execute(permissions)

    fun startScan(scanDurationSeconds: Int = 20) {
        // This guard sees only states the use case has already emitted, so a second call made
        // before the first emission still launches a second collector.
        if (_uiState.value.isScanning) return // Предотвращаем повторный запуск
        viewModelScope.launch {
            scanBleDevicesUseCase(scanDurationSeconds)
                .collect { state ->
                    _uiState.value = state
                }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // By the time onCleared runs, viewModelScope is already cancelled and a launch there would
        // not run, so runBlocking holds the calling thread until stop returns.
        runBlocking {
            scanBleDevicesUseCase.stop()
        }
    }
}

/*
 * Holds the scan screen state, which starts with no devices, no scan running and zero seconds
 * remaining.
 */
package com.velmevo.configurator.domain.models

data class BleScanUiState(
    val devices: List<BleDevice> = emptyList(),
    val isScanning: Boolean = false,
    val remainingSeconds: Int = 0
)

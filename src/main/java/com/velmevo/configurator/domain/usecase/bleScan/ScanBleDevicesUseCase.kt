/*
 * Runs a timed BLE scan as a flow of UI states by pairing the repository's device list with a
 * one-second countdown. Collecting the flow starts the scan. The flow ends after the first state
 * with zero seconds left, and onCompletion stops the scan whether the flow finishes, is cancelled
 * or fails.
 */
package com.velmevo.configurator.domain.usecase.bleScan

import com.velmevo.configurator.domain.models.BleScanUiState
import com.velmevo.configurator.domain.repository.ble.BleScanRepository

import javax.inject.Inject

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.transformWhile

class ScanBleDevicesUseCase @Inject constructor(
    private val repository: BleScanRepository
) {
    /**
     * For durationSeconds = 3 the countdown emits 3, 2, 1, 0, each after a 1000 ms delay. combine
     * emits nothing until both the countdown and the device flow have produced a value, then
     * re-emits whenever either one changes.
     */
    operator fun invoke(durationSeconds: Int): Flow<BleScanUiState> =
        repository.observeScanResults().combine(
            (durationSeconds downTo 0)
                .asFlow()
                .onEach { delay(1000L) }
        ) { devices, timeLeft ->
            BleScanUiState(
                devices = devices,
                isScanning = timeLeft > 0,
                remainingSeconds = timeLeft
            )
        }
            .transformWhile { state ->
                emit(state)
                // The state with timeLeft 0 has isScanning false. It is still emitted, and then
                // collection ends, which cancels the device flow upstream.
                state.isScanning
            }
            .onStart { start() }
            .onCompletion { stop() }

    suspend fun start() {
        repository.startScan()
    }

    suspend fun stop() {
        repository.stopScan()
    }
}

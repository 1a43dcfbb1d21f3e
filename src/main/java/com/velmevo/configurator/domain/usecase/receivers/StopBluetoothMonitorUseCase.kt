/*
 * Stops Bluetooth adapter monitoring by delegating to the same repository that the start use case
 * starts.
 */
package com.velmevo.configurator.domain.usecase.receivers

import com.velmevo.configurator.domain.repository.receivers.BluetoothMonitorRepository
import javax.inject.Inject

class StopBluetoothMonitorUseCase @Inject constructor(
    private val bluetoothMonitorRepository: BluetoothMonitorRepository
) {
    operator fun invoke() = bluetoothMonitorRepository.stopMonitoring()
}

/*
 * Starts Bluetooth adapter monitoring through the repository, then returns the repository's stream
 * of adapter states, passing each state downstream unchanged.
 */
package com.velmevo.configurator.domain.usecase.receivers

import com.velmevo.configurator.domain.models.BluetoothState
import com.velmevo.configurator.domain.repository.receivers.BluetoothMonitorRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach

/**
 * Старт мониторинга Bluetooth и передача состояний адаптера наверх.
 */
class StartBluetoothMonitorUseCase @Inject constructor(
    private val bleMonitorRepository: BluetoothMonitorRepository
) {
    operator fun invoke(): Flow<BluetoothState> {
        // Monitoring starts as soon as invoke is called, before anyone collects the returned flow.
        bleMonitorRepository.startMonitoring()
        return bleMonitorRepository.bluetoothState
            .onEach { state ->
                when (state) {
                    // Every state, including errors, is only matched and then passed on with no
                    // side effect.
                    BluetoothState.Enabled, BluetoothState.Disabled -> Unit
                    is BluetoothState.Error -> Unit
                }
            }
    }
}

/*
 * Starts USB monitoring and returns the stream of USB states, attaching a side effect to each
 * event. Every state is emitted first. On attach, the code waits a settle pause and then calls the
 * caller's callback. On detach or error, it disconnects the device, but only while the active
 * connection is USB.
 */
package com.velmevo.configurator.domain.usecase.receivers

import com.velmevo.configurator.domain.models.ConnectionType
import com.velmevo.configurator.domain.models.UsbState
import com.velmevo.configurator.domain.repository.AppStateRepository
import com.velmevo.configurator.domain.repository.receivers.UsbMonitorRepository
import com.velmevo.configurator.domain.usecase.connection.DisconnectDeviceUseCase
import javax.inject.Inject
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.withContext

class StartUsbMonitorUseCase @Inject constructor(
    private val usbMonitorRepository: UsbMonitorRepository,
    private val disconnectDeviceUseCase: DisconnectDeviceUseCase,
    private val appStateRepository: AppStateRepository
) {

    companion object {
        /**
         * Пауза после события [UsbState.Attached] перед вызовом onUsbAttach,
         * чтобы подключённое устройство успело подготовиться к работе.
         */
        const val USB_SETTLE_MS = 1_500L
    }

    operator fun invoke(
        onUsbAttach: () -> Unit,
    ): Flow<UsbState> {
        // Monitoring starts eagerly on invoke, not when the flow is collected.
        usbMonitorRepository.startMonitoring()
        return usbMonitorRepository.usbState
            .transformLatest { state ->
                emit(state)
                // transformLatest cancels the previous event's block when a new state arrives.
                when (state) {
                    UsbState.Attached -> {
                        // Example: if a detach arrives 1000 ms after an attach, this 1500 ms delay
                        // is cancelled and onUsbAttach never runs.
                        delay(USB_SETTLE_MS)
                        onUsbAttach()
                    }

                    UsbState.Detached,
                    is UsbState.Error -> closeUsbSession()
                }
            }
    }

    private suspend fun closeUsbSession() {
        // A USB detach leaves a non-USB connection, such as Bluetooth, untouched.
        if (appStateRepository.state.value.connectionType != ConnectionType.USB) {
            return
        }
        // Отключение должно завершиться, даже если сбор потока уже отменён.
        withContext(NonCancellable) {
            disconnectDeviceUseCase()
        }
    }
}

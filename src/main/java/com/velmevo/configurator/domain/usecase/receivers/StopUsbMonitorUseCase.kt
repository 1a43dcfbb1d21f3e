/*
 * Stops USB state monitoring by delegating to the repository that StartUsbMonitorUseCase starts.
 */
package com.velmevo.configurator.domain.usecase.receivers

import com.velmevo.configurator.domain.repository.receivers.UsbMonitorRepository
import javax.inject.Inject

class StopUsbMonitorUseCase @Inject constructor(
    private val usbMonitorRepository: UsbMonitorRepository
) {
    operator fun invoke() = usbMonitorRepository.stopMonitoring()
}

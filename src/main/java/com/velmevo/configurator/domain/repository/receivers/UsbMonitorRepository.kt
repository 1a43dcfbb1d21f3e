/*
 * Declares USB state as a StateFlow, with calls to start and stop monitoring.
 */
package com.velmevo.configurator.domain.repository.receivers

import com.velmevo.configurator.domain.models.UsbState

import kotlinx.coroutines.flow.StateFlow

interface UsbMonitorRepository {
    val usbState: StateFlow<UsbState>

    fun startMonitoring()
    fun stopMonitoring()
}

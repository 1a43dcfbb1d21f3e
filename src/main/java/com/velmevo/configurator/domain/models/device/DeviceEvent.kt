/*
 * Events a device connection emits: connection with its DeviceInfo, data received under an event
 * name, and disconnection.
 */
package com.velmevo.configurator.domain.models.device

import com.velmevo.configurator.domain.models.DeviceInfo

sealed interface DeviceEvent {
    data class Connected(val info: DeviceInfo) : DeviceEvent
    data class DataReceived(val event: String, val data: String) : DeviceEvent
    data object Disconnected : DeviceEvent
}

package com.velmevo.configurator.domain.port.device

import com.velmevo.configurator.domain.model.chat.DeviceSnapshot

/**
 * Domain port для in-RAM device snapshot'а.
 */
interface DeviceState {

    /** Synchronous snapshot текущего состояния устройства. */
    fun snapshot(): DeviceSnapshot
}

/*
 * Lists the connection phases a DeviceStatus can report for a device.
 */
package com.velmevo.configurator.domain.model.shell

enum class DeviceStatusPhase {
    NONE,
    CONNECTING,
    CONNECTED,
    ERROR,
    RECONNECTING,
}

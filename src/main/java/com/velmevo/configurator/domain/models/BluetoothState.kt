/*
 * Closed set of adapter states; only Error carries the causing Throwable.
 */
package com.velmevo.configurator.domain.models

sealed interface BluetoothState {
    object Disabled : BluetoothState
    object Enabled : BluetoothState
    data class Error(val cause: Throwable) : BluetoothState
}

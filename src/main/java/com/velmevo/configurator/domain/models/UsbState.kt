/*
 * Only Error carries data: the Throwable that caused the failure.
 */
package com.velmevo.configurator.domain.models

// Состояние подключения USB
sealed interface UsbState {
    object Attached : UsbState
    object Detached : UsbState
    data class Error(val cause: Throwable) : UsbState
}

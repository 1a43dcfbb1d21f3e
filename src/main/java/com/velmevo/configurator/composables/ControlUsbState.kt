/*
 * Turns USB state changes from the view model into one-time reactions: a newly seen Attached state
 * calls onConnected, and an Error state keeps a snackbar showing its message.
 */
package com.velmevo.configurator.composables

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.velmevo.configurator.domain.models.UsbState
import com.velmevo.configurator.vms.ConnectionViewModel

@Composable
fun ControlUsbState(
    vm: ConnectionViewModel,
    onConnected: () -> Unit
) {
    val usbProviderState = vm.usbState.collectAsStateWithLifecycle().value
    val previousUsbState = vm.previousUsbState.collectAsStateWithLifecycle().value

    LaunchedEffect(usbProviderState) {
        // Comparing against the stored previous state stops onConnected from firing again when the
        // effect restarts with a value that was already handled.
        if (usbProviderState != previousUsbState) {
            when (usbProviderState) {
                UsbState.Attached -> onConnected()

                UsbState.Detached -> Unit
                is UsbState.Error -> Unit
            }

            vm.updatePreviousUsbState(usbProviderState)
        }
    }

    if (usbProviderState is UsbState.Error) {
        UsbErrorSnackbar(usbProviderState.cause.message ?: "Error USB")
    }
}

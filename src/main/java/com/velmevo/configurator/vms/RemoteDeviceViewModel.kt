package com.velmevo.configurator.vms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmevo.configurator.domain.model.remote.RemoteDevice
import com.velmevo.configurator.domain.usecase.remote.RenameRemoteDevice
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The cloud device card: rename, and the card's own copy of the device.
 */
@HiltViewModel
class RemoteDeviceViewModel @Inject constructor(
    private val renameRemoteDevice: RenameRemoteDevice,
) : ViewModel() {

    private val _state = MutableStateFlow(RemoteDeviceUiState())
    val state: StateFlow<RemoteDeviceUiState> = _state.asStateFlow()

    /**
     * Kept past close, so that open can still tell a rename is running.
     */
    private var renameJob: Job? = null

    /** Opens the card on [device]. */
    fun open(device: RemoteDevice) {
        // Reopened mid-rename: the earlier rename is still running, so the
        // card stays locked.
        _state.value = RemoteDeviceUiState(
            device = device,
            name = device.name.orEmpty(),
            renaming = renameJob?.isActive == true,
        )
    }

    fun editName(name: String) = _state.update { it.copy(name = name) }

    /**
     * Renames the open device.
     */
    fun rename() {
        val device = _state.value.device ?: return
        val trimmed = _state.value.name.trim()
        // Compared after trimming, with a null name as empty, so an unchanged edit or a
        // whitespace-only name for an unnamed device sends no request.
        if (trimmed == device.name.orEmpty()) return

        // Only one rename runs at a time.
        if (renameJob?.isActive == true) return

        // Captured before launching, so the result is checked against this device and not whatever
        // the card shows when it returns.
        val imei = device.imei
        _state.update { it.copy(renaming = true, error = null) }
        renameJob = viewModelScope.launch {
            try {
                val result = renameRemoteDevice(imei, trimmed)
                // Applied only if the card still shows the renamed device.
                _state.update { state ->
                    if (state.device?.imei != imei) state
                    else if (result.ok) {
                        state.copy(
                            device = state.device?.copy(name = trimmed),
                            renamed = true,
                        )
                    } else state.copy(error = result.error)
                }
            } finally {
                // Runs on success, failure or cancellation, so the lock always lifts; it applies
                // to whichever card is open, matching the lock open sets.
                _state.update { it.copy(renaming = false) }
            }
        }
    }

    /** Drops open state; a rename still in flight no longer applies to it. */
    fun close() {
        _state.value = RemoteDeviceUiState()
    }
}

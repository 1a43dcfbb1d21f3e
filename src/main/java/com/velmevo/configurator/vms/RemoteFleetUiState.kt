package com.velmevo.configurator.vms

import com.velmevo.configurator.domain.model.remote.RemoteDevice
import com.velmevo.configurator.domain.model.remote.RemoteGroup

/**
 * Everything the fleet UIs render.
 */
sealed interface RemoteFleetUiState {

    /** No snapshot yet. */
    data object Loading : RemoteFleetUiState

    /** Nobody is signed in. */
    data object SignInRequired : RemoteFleetUiState

    /** A snapshot to show. */
    data class Ready(
        val devices: List<RemoteDevice>,
        val total: Int,
        val groups: List<RemoteGroup>,
        val groupId: String,
        val search: String,
    ) : RemoteFleetUiState

    /** Loading failed with [message]. */
    data class Error(val message: String) : RemoteFleetUiState
}

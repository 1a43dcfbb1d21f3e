package com.velmevo.configurator.vms

import com.velmevo.configurator.domain.model.remote.RemoteDevice

/** UI state for the cloud device card. */
data class RemoteDeviceUiState(
    /** Null while closed. */
    val device: RemoteDevice? = null,
    /** The in-progress rename, seeded from [device] on [RemoteDeviceViewModel.open]. */
    val name: String = "",
    /** Set once the backend has accepted a rename. */
    val renamed: Boolean = false,
    /** The backend's message for a rejected rename. */
    val error: String? = null,
    /** A rename is in flight. */
    val renaming: Boolean = false,
)

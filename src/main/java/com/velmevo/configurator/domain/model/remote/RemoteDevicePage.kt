package com.velmevo.configurator.domain.model.remote

/** One page of remote devices together with the total device count. */
data class RemoteDevicePage(
    val devices: List<RemoteDevice>,
    val total: Int,
)

package com.velmevo.configurator.domain.model.remote

/**
 * A remote command sent to the device identified by [imei], together with its current
 * [status], send attempt count and the device's [response], if any.
 */
data class RemoteCommand(
    val cmdId: Long,
    val imei: String,
    val text: String,
    val status: RemoteCommandStatus?,
    val createdAt: String?,
    val attemptsSend: Int,
    val userName: String?,
    val response: String?,
)

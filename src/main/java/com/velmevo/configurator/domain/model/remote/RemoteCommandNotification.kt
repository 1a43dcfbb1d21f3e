package com.velmevo.configurator.domain.model.remote

/**
 * One status report for a remote command: the device [imei], the command [cmdId] and the
 * command's current [status].
 */
data class RemoteCommandNotification(
    val imei: String,
    val cmdId: Long,
    val status: RemoteCommandStatus?,
)

package com.velmevo.configurator.domain.model.remote

/**
 * The result of submitting remote commands: the [transactionId] and the [commands] it created.
 */
data class RemoteCommandSubmission(
    val transactionId: String,
    val commands: List<RemoteCommand>,
)

package com.velmevo.configurator.domain.usecase.chat.tools

/**
 * A write command pending for a device.
 *
 * @property createdAtTurn The agent turn at which it was created.
 */
internal data class PendingWrite(
    val command: String,
    val device: String,
    val createdAtTurn: Long,
)

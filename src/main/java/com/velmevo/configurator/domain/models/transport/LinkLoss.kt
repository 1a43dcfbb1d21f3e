/*
 * Holds a ConnectionRequest with a Long epoch; equality compares both.
 */
package com.velmevo.configurator.domain.models.transport

import com.velmevo.configurator.domain.model.connection.ConnectionRequest

data class LinkLoss(
    val request: ConnectionRequest,
    val epoch: Long
)

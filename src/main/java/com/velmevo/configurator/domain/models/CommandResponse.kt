/*
 * Immutable value pairing a numeric command id with its response text.
 */
package com.velmevo.configurator.domain.models

data class CommandResponse(
    val commandId: Int,
    val text: String
)

package com.velmevo.configurator.domain.model.chat

import com.velmevo.configurator.domain.models.ConnectionType

/**
 * What the link the user is currently on supports, distilled from [ConnectionType].
 */
data class TransportCapabilities(
    /** Text commands run on this link. True for every live connection. */
    val textCommands: Boolean,

    /** Live diagnostics run on this link. False on a Remote connection. */
    val diagnostics: Boolean,

    /** One-line, human-legible summary of the link's capabilities. */
    val summary: String,
) {
    companion object {
        /**
         * Capabilities for [transport], or `null` when there is no connection.
         */
        fun of(transport: ConnectionType?): TransportCapabilities? = when (transport) {
            // No transport and NONE both yield null, so callers can't tell them apart and treat
            // both as "no connection".
            null -> null
            ConnectionType.NONE -> null
            // Diagnostics are off here. The summary tells the reader to steer the user to USB or
            // Bluetooth rather than attempt them.
            ConnectionType.REMOTE -> TransportCapabilities(
                textCommands = true,
                diagnostics = false,
                summary = "Remote connection: TEXT COMMANDS ONLY. Live diagnostics are NOT " +
                    "available over this link and will fail — ask the user to connect the " +
                    "device over USB or Bluetooth for those.",
            )
            // This `when` has no else branch, so a new ConnectionType value won't compile until it
            // is mapped here.
            ConnectionType.USB, ConnectionType.BLE, ConnectionType.TCP -> TransportCapabilities(
                textCommands = true,
                diagnostics = true,
                summary = "Direct connection: text commands and live diagnostics are available.",
            )
        }
    }
}

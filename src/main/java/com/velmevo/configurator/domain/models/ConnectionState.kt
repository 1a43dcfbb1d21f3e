/*
 * Connection phases, including several waiting stages plus connected, disconnected and error
 * outcomes.
 */
package com.velmevo.configurator.domain.models

enum class ConnectionState {
    CONNECTING,
    DISCONNECTED,
    WAITING_FOR_USER_ACTION,
    WAIT_REGIME,
    WAIT_REGIME_CONFIRM,
    WAIT_XYZ,
    WAIT_PIN,
    CONNECTED,
    ERROR
}

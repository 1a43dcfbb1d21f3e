/*
 * Lists four transport states; ordinals follow declaration order from DISCONNECTED.
 */
package com.velmevo.configurator.domain.models.transport

enum class TransportState {
    DISCONNECTED, CONNECTING, CONNECTED, ERROR
}

/*
 * Five link transport kinds, with NONE listed alongside USB, BLE, REMOTE, TCP.
 */
package com.velmevo.configurator.domain.models

enum class ConnectionType {
    NONE, USB, BLE, REMOTE, TCP
}

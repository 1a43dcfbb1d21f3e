/*
 * Names the two transports a contract operation can use: INVOKE or SEND.
 */
package com.velmevo.configurator.domain.model.contract

enum class OperationTransport {
    INVOKE,

    SEND,
}

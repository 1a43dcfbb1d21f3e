/*
 * Declares one suspendable reconnect attempt that takes a connection request and a PIN provider
 * that may yield null.
 */
package com.velmevo.configurator.domain.usecase.connection

import com.velmevo.configurator.domain.model.connection.ConnectionRequest

/** Одна попытка переподключения. */
interface ReconnectAttempt {
    suspend operator fun invoke(request: ConnectionRequest, pinProvider: suspend () -> String?): Result<Unit>
}

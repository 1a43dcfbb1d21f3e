/*
 * Passes the connection manager's state flow through unchanged.
 */
package com.velmevo.configurator.domain.usecase.connection

import com.velmevo.configurator.domain.models.ConnectionState
import com.velmevo.configurator.domain.repository.connection.ConnectionManagerRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class ObserveConnectionUseCase @Inject constructor(
    private val repository: ConnectionManagerRepository
) {
    /**
     * This is not suspending; collecting the returned flow is what starts delivery of states.
     */
    operator fun invoke(): Flow<ConnectionState> = repository.observeConnectionState()
}

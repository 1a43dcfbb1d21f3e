/*
 * Disconnects the device through the connection manager, then wipes all app state.
 */
package com.velmevo.configurator.domain.usecase.connection

import com.velmevo.configurator.domain.repository.AppStateRepository
import com.velmevo.configurator.domain.repository.connection.ConnectionManagerRepository
import javax.inject.Inject

class DisconnectDeviceUseCase @Inject constructor(
    private val connectionManager: ConnectionManagerRepository,
    private val appStateRepository: AppStateRepository,
) {
    suspend operator fun invoke() {
        connectionManager.disconnect()
        // This runs only after disconnect returns, so if disconnect throws, app state is left as
        // it was.
        appStateRepository.clearAll()
    }
}

/*
 * Sends the debug-regime command and, only once a reply containing DEBUG arrives, sends the
 * diagnostic mask and waits for a reply starting with DIAG=.
 */
package com.velmevo.configurator.domain.usecase.connection

import com.velmevo.configurator.domain.models.constants.DeviceCommands
import com.velmevo.configurator.domain.repository.connection.ConnectionManagerRepository
import javax.inject.Inject
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

class EnterDiagnosticModeUseCase @Inject constructor(
    private val connection: ConnectionManagerRepository
) {
    /**
     * Errors become a failed Result, but ensureActive in onFailure rethrows if the coroutine was
     * cancelled.
     */
    suspend operator fun invoke(maskDec: Int): Result<Unit> = runCatching<Unit> {
        connection.sendCommand(DeviceCommands.DEBUG_REGIME, 5_000) {
            it.contains("DEBUG")
        }.getOrThrow()
        connection.sendCommand(DeviceCommands.diagMask(maskDec), 5_000) {
            it.startsWith("DIAG=")
        }.getOrThrow()
    }.onFailure { coroutineContext.ensureActive() }
}

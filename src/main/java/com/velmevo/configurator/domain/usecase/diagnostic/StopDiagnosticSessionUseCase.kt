package com.velmevo.configurator.domain.usecase.diagnostic

import com.velmevo.configurator.domain.repository.connection.ConnectionManagerRepository
import com.velmevo.configurator.domain.repository.diagnostic.DiagnosticServiceRepository
import javax.inject.Inject

/**
 * Use case: «Остановить просмотр» — выходит из диагностической сессии.
 *
 * Останавливает коллектор опроса и посылает `<CMD REGIME 192837465>` (возврат в
 * конфигурационный режим). Парный к [StartDiagnosticSessionUseCase].
 */
class StopDiagnosticSessionUseCase @Inject constructor(
    private val diagnosticService: DiagnosticServiceRepository,
    private val connectionManager: ConnectionManagerRepository,
) {
    suspend operator fun invoke(): Result<Unit> = try {
        // Polling stops before the command is sent, even if the command then fails or times out.
        diagnosticService.stopCollection()
        // Success needs a reply containing the same command within 5 seconds. map drops the
        // response value.
        connectionManager.sendCommand(
            command = CONFIG_REGIME_COMMAND,
            timeout = 5_000L,
            responseFilter = { it.contains(CONFIG_REGIME_COMMAND) },
        ).map { }
    } catch (t: Throwable) {
        Result.failure(t)
    }

    private companion object {
        const val CONFIG_REGIME_COMMAND = "<CMD REGIME 192837465>"
    }
}

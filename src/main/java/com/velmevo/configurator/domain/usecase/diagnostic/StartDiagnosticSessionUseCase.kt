package com.velmevo.configurator.domain.usecase.diagnostic

import com.velmevo.configurator.domain.repository.AppStateRepository
import com.velmevo.configurator.domain.repository.diagnostic.DiagnosticServiceRepository
import com.velmevo.configurator.domain.usecase.connection.EnterDiagnosticModeUseCase
import javax.inject.Inject

/**
 * Use case: «Начать просмотр» — переводит устройство в диагностическую сессию.
 *
 * Маска формируется из `bit` выбранных каналов. Use case живёт в domain и не зависит
 * от транспорта.
 */
class StartDiagnosticSessionUseCase @Inject constructor(
    private val enterDiagnosticMode: EnterDiagnosticModeUseCase,
    private val diagnosticService: DiagnosticServiceRepository,
    private val appState: AppStateRepository,
) {
    /**
     * @param channelIds id выбранных каналов.
     * @return [Result.success], если вход в диагностический режим удался; иначе failure с ошибкой.
     */
    suspend operator fun invoke(channelIds: List<String>): Result<Unit> = try {
        // Каталог каналов строим из дерева Диагностики конфигурации и сразу грузим в сервис,
        // чтобы `channels` был известен до постановки в сбор.
        val config = appState.state.value.config
        // With no loaded config the catalogue is empty, so no channel matches and the mask is 0.
        val catalogNodes = config?.diagnosticPage ?: emptyList()
        diagnosticService.loadChannels(catalogNodes)
        val allChannels = diagnosticService.getChannels()
        // Ids with no matching channel are dropped. Duplicate ids still select a channel once,
        // because the filter runs over the catalogue. Bits 0 and 3 give mask 1 or 8 = 9.
        val selected = allChannels.filter { it.id in channelIds }
        // Маска = OR по `bit` выбранных каналов.
        val mask = selected.fold(0) { acc, ch -> acc or (1 shl ch.bit) }
        // Collection starts only after the device accepts the mask. On failure the exception goes
        // to the catch and beginCollection is skipped.
        enterDiagnosticMode(mask).getOrThrow()
        diagnosticService.beginCollection(selected)
        Result.success(Unit)
    } catch (t: Throwable) {
        Result.failure(t)
    }
}

package com.velmevo.configurator.domain.usecase.plugin

import com.velmevo.configurator.domain.models.ConnectionType
import com.velmevo.configurator.domain.repository.AppStateRepository

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Реактивно: на каком транспорте сессия с прибором. Источник —
 * [AppStateRepository] (`connectionType`), повторы не выдаются.
 */
class ObserveConnectionTransport @Inject constructor(
    private val appState: AppStateRepository,
) {
    /**
     * Repeated states with the same connectionType are suppressed, so collectors react only to
     * transport changes, including to null.
     */
    operator fun invoke(): Flow<ConnectionType?> =
        appState.state.map { it.connectionType }.distinctUntilChanged()
}

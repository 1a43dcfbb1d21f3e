/*
 * Stops every injected event bridge in set order, the no-argument counterpart of the start use
 * case.
 */
package com.velmevo.configurator.domain.usecase.adapter.plugin

import com.velmevo.configurator.domain.repository.adapter.plugin.eventBridge.EventBridgeRepository

import javax.inject.Inject

class StopEventBridgesUseCase @Inject constructor(
    private val bridges: Set<@JvmSuppressWildcards EventBridgeRepository>
) {
    operator fun invoke() {
        bridges.forEach { it.stop() }
    }
}

/*
 * Starts every event bridge in the injected set, giving each the same caller scope, in whatever
 * order the set iterates.
 */
package com.velmevo.configurator.domain.usecase.adapter.plugin

import com.velmevo.configurator.domain.repository.adapter.plugin.eventBridge.EventBridgeRepository

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope

class StartEventBridgesUseCase @Inject constructor(
    private val bridges: Set<@JvmSuppressWildcards EventBridgeRepository>
) {
    operator fun invoke(scope: CoroutineScope) {
        bridges.forEach { it.start(scope) }
    }
}

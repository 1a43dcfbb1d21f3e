/*
 * Detaches a plugin's dispatcher using the same permission filter as registration, so it reaches
 * the bridges registration reached while manifest and bridge permissions stay unchanged between
 * both calls.
 */
package com.velmevo.configurator.domain.usecase.adapter.plugin

import com.velmevo.configurator.domain.models.plugin.PluginManifest
import com.velmevo.configurator.domain.repository.adapter.bridge.EventBridgeDispatcherRepository
import com.velmevo.configurator.domain.repository.adapter.plugin.eventBridge.EventBridgeRepository

import javax.inject.Inject

class UnregisterPluginDispatcherUseCase @Inject constructor(
    private val bridges: Set<@JvmSuppressWildcards EventBridgeRepository>
) {
    operator fun invoke(manifest: PluginManifest, dispatcher: EventBridgeDispatcherRepository) {
        bridges.filter { it.allows(manifest) }.forEach { it.unregisterDispatcher(dispatcher) }
    }
}

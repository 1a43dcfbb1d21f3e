/*
 * Attaches one plugin's dispatcher to each injected event bridge whose permission check passes for
 * that plugin's manifest, leaving the other bridges untouched.
 */
package com.velmevo.configurator.domain.usecase.adapter.plugin

import com.velmevo.configurator.domain.models.plugin.PluginManifest
import com.velmevo.configurator.domain.repository.adapter.bridge.EventBridgeDispatcherRepository
import com.velmevo.configurator.domain.repository.adapter.plugin.eventBridge.EventBridgeRepository

import javax.inject.Inject

class RegisterPluginDispatcherUseCase @Inject constructor(
    private val bridges: Set<@JvmSuppressWildcards EventBridgeRepository>
) {
    /**
     * Регистрирует диспатчер плагина только на подходящих транспортах.
     *
     * Транспорт считается подходящим, если его [EventBridgeRepository.allows]
     * пропускает [manifest].
     */
    operator fun invoke(manifest: PluginManifest, dispatcher: EventBridgeDispatcherRepository) {
        // For example, a bridge requiring {A, B} and a manifest listing {B} match, and a bridge
        // with an empty requirement set gets every dispatcher.
        bridges.filter { it.allows(manifest) }.forEach { it.registerDispatcher(dispatcher) }
    }
}

/*
 * Hands the loaded manifests and a caller-owned coroutine scope to the container manager, so
 * cancelling that scope cancels any work the manager launches in it.
 */
package com.velmevo.configurator.domain.usecase.adapter.plugin

import com.velmevo.configurator.domain.models.plugin.PluginManifest
import com.velmevo.configurator.domain.repository.adapter.plugin.pluginContainer.PluginContainerManagerRepository

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope

class InitPluginContainersUseCase @Inject constructor(
    private val manager: PluginContainerManagerRepository
) {
    operator fun invoke(manifests: List<PluginManifest>, scope: CoroutineScope) {
        manager.initContainers(manifests, scope)
    }
}

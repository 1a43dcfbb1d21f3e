/*
 * Delegates straight to the container manager's destroyAll, keeping no state and taking no
 * arguments of its own.
 */
package com.velmevo.configurator.domain.usecase.adapter.plugin

import com.velmevo.configurator.domain.repository.adapter.plugin.pluginContainer.PluginContainerManagerRepository

import javax.inject.Inject

class DestroyPluginsUseCase @Inject constructor(
    private val manager: PluginContainerManagerRepository
) {
    operator fun invoke() {
        manager.destroyAll()
    }
}

/*
 * Switches the active plugin: a non-null previous id that differs from the new one is deactivated
 * before the new one is activated, so passing the same id twice only calls activate again.
 */
package com.velmevo.configurator.domain.usecase.adapter.plugin

import com.velmevo.configurator.domain.repository.adapter.plugin.pluginContainer.PluginContainerManagerRepository

import javax.inject.Inject

class ActivatePluginUseCase @Inject constructor(
    private val manager: PluginContainerManagerRepository
) {
    operator fun invoke(previousId: String?, newId: String) {
        if (previousId != null && previousId != newId) manager.deactivate(previousId)
        manager.activate(newId)
    }

    fun deactivate(pluginId: String) {
        manager.deactivate(pluginId)
    }
}

package com.velmevo.configurator.domain.repository.adapter.plugin.pluginContainer

import com.velmevo.configurator.domain.models.plugin.PluginManifest
import com.velmevo.configurator.domain.models.plugin.PluginState
import kotlinx.coroutines.CoroutineScope

/**
 * Интерфейс для управления изолированными контейнерами плагинов.
 * Позволяет инициализировать, включать, отключать и удалять контейнеры плагинов.
 */
interface PluginContainerManagerRepository {

    /**
     * Инициализация контейнеров.
     * Создаёт контейнер для каждого manifest
     */
    fun initContainers(
        manifests: List<PluginManifest>,
        scope: CoroutineScope
    )

    /**
     * Включает плагин
     */
    fun activate(pluginId: String)

    /**
     * Отключает плагин
     */
    fun deactivate(pluginId: String)


    /**
     * Удаляет все контейнеры
     */
    fun destroyAll()

    /**
     * Позволяет получить список состояний плагинов.
     */
    fun getStates(): List<PluginState>
}

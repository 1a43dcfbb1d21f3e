package com.velmevo.configurator.domain.repository.adapter.plugin

import com.velmevo.configurator.domain.models.plugin.PluginManifest

/**
 * The method does not suspend, so manifests are loaded on the caller's thread.
 */
interface PluginManifestRepository {
    /**
     * Загружает манифесты плагинов из assets и возвращает список [PluginManifest].
     */
    fun loadManifestsFromAssets(): List<PluginManifest>
}

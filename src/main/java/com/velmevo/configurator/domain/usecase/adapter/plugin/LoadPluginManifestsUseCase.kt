/*
 * Returns the manifests the repository reads from assets, synchronously on the calling thread,
 * with no caching or filtering here.
 */
package com.velmevo.configurator.domain.usecase.adapter.plugin

import com.velmevo.configurator.domain.models.plugin.PluginManifest
import com.velmevo.configurator.domain.repository.adapter.plugin.PluginManifestRepository

import javax.inject.Inject

class LoadPluginManifestsUseCase @Inject constructor(
    private val repository: PluginManifestRepository
) {
    operator fun invoke(): List<PluginManifest> = repository.loadManifestsFromAssets()
}

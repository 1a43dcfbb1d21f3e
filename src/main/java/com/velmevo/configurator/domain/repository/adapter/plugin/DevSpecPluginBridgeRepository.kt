/*
 * Declares a plugin-facing view of the device spec: the trait list, trait and requirement checks,
 * and a version.
 */
package com.velmevo.configurator.domain.repository.adapter.plugin

import com.velmevo.configurator.domain.model.plugin.PluginDeviceVersion

interface DevSpecPluginBridgeRepository {
    fun getTraits(): List<String>
    fun checkTrait(trait: String): Boolean
    fun checkRequirements(requirements: String): Boolean
    /** null, пока прибор не подключён. */
    fun getVersion(): PluginDeviceVersion?
}

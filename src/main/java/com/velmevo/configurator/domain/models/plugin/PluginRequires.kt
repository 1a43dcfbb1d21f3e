/*
 * Optional plugin prerequisites, a device family list and a script flag, both nullable.
 */
package com.velmevo.configurator.domain.models.plugin

import com.velmevo.configurator.domain.model.plugin.DeviceFamily

data class PluginRequires(
    val deviceFamily: List<DeviceFamily>? = null,
    val scriptFlag: String? = null
)

/*
 * Maps each device family to its wire string; fromString matches case-sensitively and returns null
 * when nothing matches.
 */
package com.velmevo.configurator.domain.model.plugin

import com.velmevo.configurator.domain.model.contract.WireValue

enum class DeviceFamily(override val value: String) : WireValue {
    VELMEVO("velmevo"),
    NG("ng");

    companion object {
        fun fromString(value: String): DeviceFamily? = DeviceFamily.values().find { it.value == value }
    }
}

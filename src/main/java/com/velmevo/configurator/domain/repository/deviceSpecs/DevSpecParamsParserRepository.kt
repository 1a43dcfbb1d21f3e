/*
 * Declares conversion of a DeviceInfo into the DevSpecParams that createDeviceSpec takes.
 */
package com.velmevo.configurator.domain.repository.deviceSpecs

import com.velmevo.configurator.domain.models.DevSpecParams
import com.velmevo.configurator.domain.models.DeviceInfo

interface DevSpecParamsParserRepository {
    fun parseSpec(deviceInfo: DeviceInfo): DevSpecParams
}

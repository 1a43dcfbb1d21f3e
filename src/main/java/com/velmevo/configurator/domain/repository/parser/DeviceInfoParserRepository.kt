/*
 * Declares parsers that each take a raw response and the current DeviceInfo and return a
 * DeviceInfo, so results can be threaded through several calls.
 */
package com.velmevo.configurator.domain.repository.parser

import com.velmevo.configurator.domain.models.DeviceInfo

interface DeviceInfoParserRepository {
    fun parseHardVersion(raw: String, current: DeviceInfo): DeviceInfo
    fun parseSoftVersion(raw: String, current: DeviceInfo): DeviceInfo
    fun parseSpecs(raw: String, current: DeviceInfo): DeviceInfo
    fun parseImei(raw: String, current: DeviceInfo): DeviceInfo
    fun parseUserSpec(raw: String, current: DeviceInfo): DeviceInfo
}

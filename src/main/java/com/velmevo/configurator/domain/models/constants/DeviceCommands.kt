/*
 * Holds the fixed command strings sent to the device, the prefixes expected at the start of
 * replies, and builders for commands that take parameters.
 */
package com.velmevo.configurator.domain.models.constants

import kotlin.text.Regex

object DeviceCommands {
    const val CMD_REGIME = "<CMD REGIME 192837465>"
    const val DEBUG_REGIME = "<DEBUG REGIME 192837465>"

    const val IMEI = "IMEI"

    const val SOFT_VERSION = "SOFTVERSION"
    const val SOFT_VERSION_RESP = "Soft="

    const val HARD_VERSION = "HARDVERSION"
    const val HARD_VERSION_RESP = "HARDVERSION="

    const val USER_SPEC = "USERSPEC"
    const val USER_SPEC_RESP = "USERSPEC"

    const val SPECS = "SPECS"
    const val SPECS_RESP = "SPECS:"

    const val XYZ_PROBE = "XYZ ttt"
    fun xyzPin(pin: String) = "XYZ $pin"

    fun diagMask(maskDec: Int) = "DIAG $maskDec"

    /**
     * Tags are joined with commas and no spaces: listOf("A","B") gives "GETVALUEBYTAG A,B".
     */
    fun getValueByTag(tags: List<String>) = "GETVALUEBYTAG ${tags.joinToString(",")}"

    /**
     * Group 1 captures exactly fifteen digits bordered by non-digits or string ends, so
     * "IMEI:123456789012345" yields 123456789012345.
     */
    val IMEI_RESP_REGEX = Regex("(?:^|\\D)(\\d{15})(?:\\D|$)")
}

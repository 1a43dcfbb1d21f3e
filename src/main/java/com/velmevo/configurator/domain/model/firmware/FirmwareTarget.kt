/*
 * Firmware targets, each mapped to its wire string, with a reverse lookup from that string.
 */
package com.velmevo.configurator.domain.model.firmware

import com.velmevo.configurator.domain.model.contract.WireValue

enum class FirmwareTarget(override val value: String): WireValue {
    FIRMWARE("firmware"),
    BOOTLOADER("bootloader"),
    RECOVERY("recovery"),
    WIFI("wifi"),
    BLE("ble"),
    ;

    companion object {
        private val byValue = entries.associateBy { it.value }
        /**
         * Match is exact and case-sensitive, so "wifi" gives WIFI while "Wifi" or an unknown
         * string returns null rather than throwing.
         */
        fun fromString(value: String): FirmwareTarget? = byValue[value]
    }
}

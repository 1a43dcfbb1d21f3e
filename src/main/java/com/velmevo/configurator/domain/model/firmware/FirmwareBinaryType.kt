/*
 * Lists the kinds of firmware binary part, gives each a wire string, and maps numeric codes to
 * them.
 */
package com.velmevo.configurator.domain.model.firmware

import com.velmevo.configurator.domain.model.contract.WireValue

enum class FirmwareBinaryType(override val value: String) : WireValue {
    FIRMWARE("firmware"),
    RECOVERY("recovery"),
    BOOTLOADER("bootloader"),
    CUSTOM("custom");

    companion object {
        /**
         * Codes 0 to 2 map to fixed kinds. Every other code, negatives included, falls back to
         * CUSTOM, so an unknown code never throws.
         */
        fun fromCode(code: Int): FirmwareBinaryType = when (code) {
            0 -> FIRMWARE
            1 -> RECOVERY
            2 -> BOOTLOADER
            else -> CUSTOM
        }
    }
}

/*
 * Stability levels, each carrying the lowercase wire string it exposes through WireValue.
 */
package com.velmevo.configurator.domain.model.firmware

import com.velmevo.configurator.domain.model.contract.WireValue

enum class FirmwareStability(override val value: String): WireValue {
    ALPHA("alpha"),
    BETA("beta"),
    STABLE("stable"),
    RC("rc"),
    TEST("test"),
    DEPRECATED("deprecated"),
}

/*
 * Packs a hardware generation and a boot generation into one integer and unpacks it again.
 */
package com.velmevo.configurator.domain.model.firmware

data class BootVersion(
    val hardGeneration: Int,
    val bootGeneration: Int
) {
    /**
     * The boot generation takes bits 12–15 and the hard generation bits 0–11, and wider values are
     * masked off; for example, boot 2 and hard 5 encode to 0x2005.
     */
    fun encode(): Int = ((bootGeneration and 0xF) shl 12) or (hardGeneration and 0xFFF)

    companion object {
        fun decode(raw: Int): BootVersion = BootVersion(
            hardGeneration = raw and 0xFFF,
            bootGeneration = (raw ushr 12) and 0xF
        )
    }
}

/*
 * A USB device entry with an id, a name and a bootloader flag that defaults to false.
 */
package com.velmevo.configurator.domain.model.device

data class LocalUsbDevice(
    val id: String,
    val name: String,
    val isBootloader: Boolean = false,
)

/*
 * Holds one catalog firmware build: its target, stability, size and checksum, with optional fields
 * left null when absent.
 */
package com.velmevo.configurator.domain.model.firmware

data class FirmwareCatalogEntry(
    val version: String,
    val target: FirmwareTarget,
    val stability: FirmwareStability,
    val size: Long,
    val checksum: String,
    val fwName: String? = null,
    val changelog: String? = null,
    val firmwareTimestamp: Long? = null,
    val sp: FirmwareCompatibility? = null,
)

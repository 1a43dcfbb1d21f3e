/*
 * Lenient readers for renderer maps that turn missing or wrong-typed fields into defaults rather
 * than throwing.
 */
@file:JvmName("LbsChannelHandlerKt")

package com.velmevo.configurator.domain.usecase.contract.handler

import com.velmevo.configurator.domain.model.lbs.BleBeacon

internal fun Map<*, *>?.string(key: String): String = this?.get(key) as? String ?: ""

/**
 * Blank strings count as absent, so "  " yields null.
 */
internal fun Map<*, *>?.stringOrNull(key: String): String? = (this?.get(key) as? String)?.takeIf { it.isNotBlank() }

internal fun Any?.toBeacon(): BleBeacon? {
    val map = this as? Map<*, *> ?: return null
    // Absent or non-numeric coordinates and accuracy default to 0.0; any Number type is accepted.
    return BleBeacon(
        mac = map["mac"] as? String ?: return null,
        lat = (map["lat"] as? Number)?.toDouble() ?: 0.0,
        lon = (map["lon"] as? Number)?.toDouble() ?: 0.0,
        accuracy = (map["accuracy"] as? Number)?.toDouble() ?: 0.0,
        comment = map.stringOrNull("comment"),
    )
}

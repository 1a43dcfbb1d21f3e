/*
 * One BLE beacon with MAC, coordinates and accuracy; id and comment optional.
 */
package com.velmevo.configurator.domain.model.lbs

data class BleBeacon(
    val id: String? = null,
    val mac: String,
    val lat: Double,
    val lon: Double,
    val accuracy: Double,
    val comment: String? = null
)

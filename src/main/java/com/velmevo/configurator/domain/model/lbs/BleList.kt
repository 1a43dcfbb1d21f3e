/*
 * A named list of BLE beacons belonging to one client id.
 */
package com.velmevo.configurator.domain.model.lbs

data class BleList(
    val id: String,
    val clientId: String,
    val name: String,
    val comment: String? = null,
    val createdAt: String,
    val beacons: List<BleBeacon>
)

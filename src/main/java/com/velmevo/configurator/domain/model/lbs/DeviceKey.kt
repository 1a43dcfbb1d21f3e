/*
 * A client's named device key with active flag and optional BLE list id.
 */
package com.velmevo.configurator.domain.model.lbs

data class DeviceKey(
    val id: String,
    val clientId: String,
    val name: String,
    val key: String,
    val bleListId: String? = null,
    val isActive: Boolean,
    val createdAt: String
)

/*
 * Same fields as DeviceKey, except it carries maskedKey where DeviceKey carries key.
 */
package com.velmevo.configurator.domain.model.lbs

data class DeviceKeyListItem(
    val id: String,
    val clientId: String,
    val name: String,
    val maskedKey: String,
    val bleListId: String? = null,
    val isActive: Boolean,
    val createdAt: String
)

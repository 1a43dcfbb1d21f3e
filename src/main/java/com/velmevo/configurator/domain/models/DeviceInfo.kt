/*
 * Device description with all-nullable fields; equality compares every field, and imei defaults to
 * null.
 */
package com.velmevo.configurator.domain.models

data class DeviceInfo(
    val internalName: String?,
    val marketingName: String?,
    val hardVersion: String?,
    val softVersion: String?,
    val bootGeneration: String?,
    val spec: String?,
    val userSpec: String?,
    val hardGenSo: Int?,
    val bootGenSo: Int?,
    val imei: String? = null
)

package com.velmevo.configurator.domain.models

/**
 * Параметр команды.
 */
data class SettingsParam(
    override val name: String,
    val type: String,
    val defaultValue: String?,
    override val reqs: String
) : SharedElement()

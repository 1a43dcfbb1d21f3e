package com.velmevo.configurator.domain.models

/**
 * Группа настроек.
 */
data class SettingsGroup(
    override val name: String,
    val commands: List<SettingsCommand>,
    override val reqs: String
) : SharedElement()

package com.velmevo.configurator.domain.models

/**
 * Команда настроек.
 */
data class SettingsCommand(
    override val name: String,
    val params: List<SettingsParam>,
    override val reqs: String,
    val testCommand: String = "",
    val setupTemplate: String = "",
    val hint: String? = null
) : SharedElement()

package com.velmevo.configurator.domain.model.plugin

/**
 * Версия подключённого устройства: числовые поля аппаратной части и
 * загрузчика, [firmwareVersion] — версия прошивки.
 */
data class PluginDeviceVersion(
    val hardVer: Int,
    val bootGeneration: Int,
    val hardGeneration: Int,
    val firmwareVersion: String,
)

package com.velmevo.configurator.domain.model.devspec

/**
 * Ссылка на XML-конфиг: поколение загрузчика, версия железа и версия прошивки.
 */
data class XmlConfigRef(
    val bootGeneration: String,
    val hardwareVersion: String,
    val firmwareVersion: String,
)

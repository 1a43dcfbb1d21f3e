package com.velmevo.configurator.domain.model.catalog

/** Одна команда, описанная в XML-конфигурации устройства. */
data class XmlCatalogEntry(
    val testCommand: String,
    val name: String,
    val hint: String?,
    val setupTemplate: String?,
    val params: List<XmlCatalogParam>,
)

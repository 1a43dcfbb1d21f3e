package com.velmevo.configurator.domain.model.catalog

/** Параметр команды из XML. */
data class XmlCatalogParam(
    val name: String,
    val type: String,
    val default: String?,
)

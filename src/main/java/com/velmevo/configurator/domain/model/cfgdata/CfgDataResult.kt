package com.velmevo.configurator.domain.model.cfgdata

/** Результат скачивания cfg. */
data class CfgDataResult(
    val cfgType: CfgType,
    val crc: String,
    val entries: List<com.velmevo.configurator.domain.model.cfgdata.CfgEntry>,
    val paramsCount: Int,
)

/*
 * Holds one cfg entry as a tag, a length and a list of integer data.
 */
package com.velmevo.configurator.domain.model.cfgdata

data class CfgEntry(
    val tag: Int,
    val length: Int,
    val data: List<Int>,
)

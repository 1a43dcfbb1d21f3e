/*
 * Immutable record of a named group, its commands, and nullable optional attributes.
 */
package com.velmevo.configurator.data.models

data class XmlGroup(
    val name: String,
    val reqs: String,
    val guiType: String?,
    val colCount: Int?,
    val tableColumn: Int?,
    val flags: String?,
    val commands: List<XmlCommand>
)

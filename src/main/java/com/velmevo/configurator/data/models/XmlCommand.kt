/*
 * Holds one command: its text fields, optional GUI and cyclical settings, an optional table column
 * and its XmlParameter list.
 */
package com.velmevo.configurator.data.models

data class XmlCommand(
    val name: String,
    val setupTemplate: String,
    val testCommand: String,
    val reqs: String,
    val statusTypeToUpdate: String?,
    val guiType: String?,
    val hint: String?,
    val cyclicalCmd: String?,
    val cyclicalParam: String?,
    val tableColumn: Int?,
    val flags: String?,
    val parameters: List<XmlParameter>
)

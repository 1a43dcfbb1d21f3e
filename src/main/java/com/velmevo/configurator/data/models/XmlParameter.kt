/*
 * Holds one parameter's description as an immutable record: three required text fields, many
 * optional number and text fields, and an optional list of XmlItem entries.
 */
package com.velmevo.configurator.data.models

/**
 * Only name, type and reqs are non-null. Every other property accepts null, and only items has a
 * default, so callers pass all the rest explicitly. An absent items list (null) stays distinct
 * from an empty one.
 */
data class XmlParameter(
    val name: String,
    val id: Int?,
    val type: String,
    val reqs: String,
    val guiType: String?,
    val defaultValue: String?,
    val minValue: Int?,
    val maxValue: Int?,
    val index: Int?,
    val responseRegexp: String?,
    val commandRegexp: String?,

    val sizeInArchive: Int?,
    val paramIdx: Int?,
    val typeBin: String?,
    val offset: Int?,
    val length: Int?,

    val hint: String?,
    val defaultIndex: Int?,

    val size: Int?,
    val message: String?,
    val sv: String?,
    val dimension: String?,
    val count: Int?,
    val order: Int?,

    val lsb: Double?,
    val text: String?,
    val linkIndex: Int?,

    val validateRegexp: String?,
    val sizeForServer: Int?,

    val cfgType: String?,
    val publisher: String?,
    val subscribe: String?,

    val tableColumn: Int?,
    val flags: String?,
    val additionalParameters: String?,
    val settings: String?,

    val rangeType: String?,
    val defaultFilterLength: Int?,
    val defaultNullPulseState: Int?,
    val indexInput: Int?,

    val items: List<XmlItem>? = null
)

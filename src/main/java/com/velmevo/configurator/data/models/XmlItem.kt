/*
 * Immutable record of one item: five required strings, an integer size, and many nullable
 * attributes that may be absent.
 */
package com.velmevo.configurator.data.models

/**
 * As a data class, equals and hashCode compare all twenty-five constructor properties, and copy
 * can change single fields.
 */
data class XmlItem(
    val name: String,
    val id: String,
    val type: String,
    val size: Int,
    val offset: String,
    val reqs: String,
    val lsb: String?,
    val value: String?,
    val index: Int?,
    val dimension: String?,
    val validateRegexp: String?,
    val text: String?,
    val sizeForServer: Int?,
    val cfgType: String?,
    val publisher: String?,
    val subscribe: String?,
    val tableColumn: Int?,
    val flags: String?,
    val tag: String?,
    val format: String?,
    val rangeTypeForList: String?,
    val defaultFilterLengthForList: Int?,
    val defaultNullPulseStateForList: Int?,
    val defaultRangeStart1: Int?,
    val visible: String?
)

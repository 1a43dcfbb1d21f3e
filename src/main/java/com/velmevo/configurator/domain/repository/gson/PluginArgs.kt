/*
 * Declares an index-based reader of arguments whose count is in size: the OrNull getters return
 * nullable values, the native getters return non-null values, string lists or string maps, and
 * isNull tests one index.
 */
package com.velmevo.configurator.domain.repository.gson

interface PluginArgs {
    val size: Int

    // With Null
    fun getIntOrNull(index: Int): Int?
    fun getStringOrNull(index: Int): String?
    fun getLongOrNull(index: Int): Long?
    fun getBooleanOrNull(index: Int): Boolean?
    fun getAnyOrNull(index: Int): Any?
    fun getBinaryOrNull(index: Int): ByteArray?

    // Native
    fun getInt(index: Int): Int
    fun getString(index: Int): String
    fun getLong(index: Int): Long
    fun getBoolean(index: Int): Boolean
    fun getStringList(index: Int): List<String>
    fun getStringMap(index: Int): Map<String, String>

    // Other
    fun isNull(index: Int): Boolean
}

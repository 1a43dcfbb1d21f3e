/*
 * Reads positional plugin arguments out of a parsed JSON array. Every accessor goes through the
 * private index lookup, which turns both an out-of-range index and JSON null into Kotlin null
 * before converting the element. The non-null getters then throw through error(), and the list and
 * map getters fall back to empty collections. Binary reads expect the same tagged object that
 * TaggedBinaryAdapter writes.
 */
package com.velmevo.configurator.data.repositoryImpl.gson

import android.util.Base64
import com.velmevo.configurator.domain.repository.gson.PluginArgs
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

/**
 * Реализация [PluginArgs] поверх [JsonArray]. Отсутствующие аргументы и JSON-null
 * трактуются как «не задано». Числа разбираются через `asX`. Для [getBinaryOrNull]
 * используется тагированная обёртка `{"$bin": <base64>}` ([TaggedBinaryAdapter]),
 * поэтому доступ идёт через сырой [JsonElement].
 */
internal class GsonPluginArgs(
    private val gson: Gson,
    private val array: JsonArray
) : PluginArgs {

    override val size: Int get() = array.size()

    /** Элемент по индексу; отсутствующий или JSON-null — `null` (нет значения). */
    private fun at(index: Int): JsonElement? =
        array.takeIf { index in 0 until it.size() }?.get(index)
            ?.takeIf { !it.isJsonNull }

    /**
     * True both for a JSON null and for an index outside 0 until size, for example index 3 on a
     * three-element array.
     */
    override fun isNull(index: Int): Boolean = at(index) == null

    /**
     * Throws IllegalStateException naming the index when the slot is absent or null; a number or
     * boolean primitive is returned as its text by asString.
     */
    override fun getString(index: Int): String =
        getStringOrNull(index) ?: errStr(index)

    override fun getStringOrNull(index: Int): String? = at(index)?.asString

    override fun getInt(index: Int): Int =
        getIntOrNull(index) ?: errInt(index)

    /**
     * A slot that is present but cannot be read as a number makes asInt throw rather than return
     * null.
     */
    override fun getIntOrNull(index: Int): Int? = at(index)?.asInt

    override fun getLong(index: Int): Long =
        getLongOrNull(index) ?: error(
            "аргумент $index: ожидалось число"
        )

    override fun getLongOrNull(index: Int): Long? = at(index)?.asLong

    override fun getBoolean(index: Int): Boolean =
        getBooleanOrNull(index) ?: error(
            "аргумент $index: ожидался boolean"
        )

    override fun getBooleanOrNull(index: Int): Boolean? = at(index)?.asBoolean

    /**
     * An absent or null slot yields an empty list, which callers cannot tell apart from an
     * explicit []; the element itself is decoded by the injected Gson.
     */
    override fun getStringList(index: Int): List<String> =
        at(index)?.let { gson.fromJson(it, object : TypeToken<List<String>>() {}.type) }
            ?: emptyList()

    override fun getStringMap(index: Int): Map<String, String> =
        at(index)?.let { gson.fromJson(it, object : TypeToken<Map<String, String>>() {}.type) }
            ?: emptyMap()

    /**
     * The element is mapped to whatever plain type the injected Gson picks for Any, such as a map
     * for an object or a list for an array.
     */
    override fun getAnyOrNull(index: Int): Any? =
        at(index)?.let { gson.fromJson(it, Any::class.java) }

    /**
     * Returns null when the slot is not a JSON object or its $bin field is absent or null, and
     * other fields are ignored; for example {"$bin":"AQI="} decodes to the two bytes 1 and 2.
     */
    override fun getBinaryOrNull(index: Int): ByteArray? {
        // `{"$bin": <base64>}` — то же, что TaggedBinaryAdapter пишет при обратной сериализации.
        val inner = at(index) as? JsonObject ?: return null
        val b64 = inner.get(TaggedBinaryAdapter.TAG_FIELD)?.takeIf { !it.isJsonNull }?.asString
            ?: return null
        return Base64.decode(b64, Base64.DEFAULT)
    }

    /**
     * Returning Nothing lets these message builders sit on the right of ?: in the non-null
     * getters.
     */
    private fun errStr(i: Int): Nothing = error(
        "аргумент $i: ожидалась строка"
    )

    private fun errInt(i: Int): Nothing = error(
        "аргумент $i: ожидалось число"
    )
}

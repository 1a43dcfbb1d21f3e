package com.velmevo.configurator.data.repositoryImpl.gson

import com.velmevo.configurator.domain.model.contract.WireValue
import com.velmevo.configurator.domain.repository.gson.GsonRepository
import com.velmevo.configurator.domain.repository.gson.PluginArgs
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import java.lang.reflect.Type
import javax.inject.Inject

/**
 * Реализация [GsonRepository]:
 * - [toJson] и `fromJson` — через внедрённый [gson];
 * - [toWireJson] — через wire-конфиг [wireGson] (`{"$bin": ...}` для binary,
 *   [WireValue] через `.value`);
 * - [argsFromJson] — разбор `[...]` через [GsonPluginArgs] (binary-обёртка `$bin`).
 */
class GsonRepositoryImpl @Inject constructor(
    private val gson: Gson
) : GsonRepository {

    /**
     * Wire-конфигурация: null сериализуются, кастомные адаптеры регистрируются
     * иерархически.
     */
    private val wireGson: Gson = GsonBuilder()
        .serializeNulls()
        .registerTypeHierarchyAdapter(ByteArray::class.java, TaggedBinaryAdapter())
        .registerTypeHierarchyAdapter(WireValue::class.java, WireValueSerializer())
        .create()

    override fun toJson(value: Any?): String = gson.toJson(value)

    override fun <T : Any> fromJson(
        json: String,
        clazz: Class<T>
    ): T? = gson.fromJson(json, clazz)

    /**
     * The cast to T is unchecked. A Type that does not match T only fails later, where the value
     * is used.
     */
    override fun <T : Any> fromJson(
        json: String,
        type: Type
    ): T? = gson.fromJson<T>(json, type)

    /**
     * Unlike toJson, nulls are kept in the output, a ByteArray becomes `{"$bin": ...}` and a
     * WireValue becomes its scalar value.
     */
    override fun toWireJson(value: Any?): String = wireGson.toJson(value)

    /**
     * Gson returns null for an empty string, so empty input gives zero arguments. Valid JSON that
     * is not an array still fails.
     */
    override fun argsFromJson(
        json: String
    ): PluginArgs = GsonPluginArgs(
        gson = gson, // nested-структуры (List<String> и т.п.) при доступе к аргументам
        array = gson.fromJson(json, JsonArray::class.java) ?: JsonArray()
    )
}

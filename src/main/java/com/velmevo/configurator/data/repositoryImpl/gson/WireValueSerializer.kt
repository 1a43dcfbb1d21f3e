/*
 * Writes a WireValue as a bare JSON primitive built from its value property, so the wrapper object
 * never appears in wire JSON, and a null reference becomes JSON null.
 */
package com.velmevo.configurator.data.repositoryImpl.gson

import com.velmevo.configurator.domain.model.contract.WireValue
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Сериализация [WireValue] через скалярное `.value`; `null` — как JSON null.
 * Регистрируется иерархически.
 */
class WireValueSerializer : JsonSerializer<WireValue?> {
    /**
     * Because GsonRepositoryImpl registers this for the type hierarchy, subclasses of WireValue
     * also reach this method.
     */
    override fun serialize(
        src: WireValue?,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement = src?.let { JsonPrimitive(it.value) } ?: JsonNull.INSTANCE
}

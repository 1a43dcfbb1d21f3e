package com.velmevo.configurator.domain.repository.gson

import java.lang.reflect.Type

/** JSON для плагинов: обычная сериализация, wire-формат контракта и разбор аргументов вызова. */
interface GsonRepository {
    fun toJson(value: Any?): String
    fun <T : Any> fromJson(json: String, clazz: Class<T>): T?
    fun <T : Any> fromJson(json: String, type: Type): T?
    fun toWireJson(value: Any?): String
    fun argsFromJson(json: String): PluginArgs
}

package com.velmevo.configurator.domain.model.chat

/**
 * Доменная обёртка над сырыми аргументами вызова инструмента (JSON-объект
 * от модели) со строго типизированными аксессорами.
 * Каждый аксессор возвращает `null` (или пусто), если ключ отсутствует или
 * тип не совпал.
 */
class ToolArgs internal constructor(private val values: Map<String, Any?>) {

    /** Значение как строка; числа и логические значения приводятся к строке. */
    fun string(name: String): String? = when (val v = values[name]) {
        is String -> v.ifBlank { null }
        is Number, is Boolean -> v.toString()
        else -> null
    }

    /** Целое значение из числа или численной строки; иное — null. */
    fun int(name: String): Int? = when (val v = values[name]) {
        is Number -> v.toInt()
        is String -> v.trim().toDoubleOrNull()?.toInt()
        else -> null
    }

    /** Логическое значение из boolean или строки "true"/"false"; иное — null. */
    fun boolean(name: String): Boolean? = when (val v = values[name]) {
        is Boolean -> v
        is String -> v.trim().lowercase().toBooleanStrictOrNull()
        else -> null
    }

    /**
     * Список строк из массива значений; одиночная строка считается списком
     * из одного элемента; иное и пустое — пустой список.
     */
    fun strings(name: String): List<String> = when (val v = values[name]) {
        is List<*> -> v.mapNotNull { item ->
            when (item) {
                is String -> item.ifBlank { null }
                is Number, is Boolean -> item.toString()
                else -> null
            }
        }
        is String -> listOfNotNull(v.ifBlank { null })
        else -> emptyList()
    }

    /**
     * Every accessor on this instance returns null, or an empty list from strings, because no key
     * is present. The constructor is internal, so code outside this module cannot build an empty
     * instance itself and has to use this shared one.
     */
    companion object {
        /** Пустые аргументы. */
        val EMPTY = ToolArgs(emptyMap())
    }
}

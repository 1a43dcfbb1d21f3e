package com.velmevo.configurator.data.adapter.chat

import com.velmevo.configurator.domain.model.chat.ToolCall

/**
 * Собирает вызовы инструментов, которые поток доставляет фрагментами. Фрагменты копятся отдельно
 * по индексу вызова; наружу [ToolCall] отдаётся только целиком.
 *
 * Идентификатор и имя берутся из первого фрагмента, где они не пустые, аргументы склеиваются
 * по порядку прихода; пустые аргументы заменяются на «{}».
 */
internal class ToolCallAccumulator {

    private val parts = LinkedHashMap<Int, Part>()

    fun isEmpty(): Boolean = parts.isEmpty()

    fun accept(delta: WireToolCallDelta) {
        val part = parts.getOrPut(delta.index) { Part() }
        // Only the first non-blank id is kept; a blank id leaves the slot open so a later fragment
        // can still fill it.
        if (part.id == null) part.id = delta.id?.takeIf { it.isNotBlank() }
        if (part.name == null) part.name = delta.name?.takeIf { it.isNotBlank() }
        delta.argumentsFragment?.let { part.arguments.append(it) }
    }

    /**
     * Calls come out in index order, not arrival order; the first one lacking an id or name aborts
     * the whole list.
     */
    @Throws(ToolCallProtocolException::class)
    fun complete(): List<ToolCall> = parts.entries
        .sortedBy { it.key }
        .map { (index, part) ->
            val id = part.id ?: throw ToolCallProtocolException(
                "Вызов инструмента №$index пришёл без идентификатора",
            )
            val name = part.name ?: throw ToolCallProtocolException(
                "Вызов инструмента $id пришёл без имени",
            )
            // Whitespace-only arguments also become "{}".
            ToolCall(id, name, part.arguments.toString().ifBlank { "{}" })
        }

    private class Part {
        var id: String? = null
        var name: String? = null
        val arguments: StringBuilder = StringBuilder()
    }
}

package com.velmevo.configurator.data.adapter.chat

/**
 * Результат разбора одного фрейма потока.
 */
internal sealed interface WireChunk {

    /** Фрейм разобран и несёт дельту ответа. */
    data class Delta(val delta: WireDelta) : WireChunk

    /** Фрейм сообщает об ошибке. */
    data class Failure(val message: String) : WireChunk

    /** Фрейм не удалось разобрать. */
    data object Unreadable : WireChunk
}

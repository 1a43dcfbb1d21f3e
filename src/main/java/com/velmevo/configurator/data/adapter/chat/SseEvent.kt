package com.velmevo.configurator.data.adapter.chat

/**
 * Событие SSE-потока, выданное [SseParser].
 */
sealed interface SseEvent {

    /** Строка-комментарий `:`; [text] — её текст без двоеточия. */
    data class Comment(val text: String) : SseEvent

    /** Данные события: строки `data:`, склеенные через перевод строки. */
    data class Data(val payload: String) : SseEvent

    /** Терминатор потока `data: [DONE]`. */
    data object Done : SseEvent
}

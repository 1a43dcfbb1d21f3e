package com.velmevo.configurator.domain.model.chat

/**
 * Структурированный сигнал чем завершился ход ассистента. Парсится из
 * wire-значения `finish_reason`.
 *
 * `"function_call"` считается синонимом `"tool_calls"`.
 * `UNKNOWN` → null или неизвестное значение.
 */
enum class FinishReason {
    STOP, TOOL_CALLS, LENGTH, CONTENT_FILTER, UNKNOWN;

    companion object {
        /**
         * Matching is exact and case-sensitive, so "STOP", " stop" and null all map to UNKNOWN.
         */
        fun fromWire(raw: String?): FinishReason = when (raw) {
            "tool_calls", "function_call" -> TOOL_CALLS
            "stop" -> STOP
            "length" -> LENGTH
            "content_filter" -> CONTENT_FILTER
            else -> UNKNOWN
        }
    }
}

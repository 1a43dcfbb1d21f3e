package com.velmevo.configurator.domain.model.chat

/**
 * Учёт токенов одного хода.
 *
 * exact отличает измерение от оценки: true — числа вернул сам API,
 * false — они посчитаны приблизительно.
 */
data class TokenUsage(val inputTokens: Int, val outputTokens: Int, val exact: Boolean)

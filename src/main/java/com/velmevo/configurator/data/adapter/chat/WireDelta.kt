package com.velmevo.configurator.data.adapter.chat

import com.velmevo.configurator.domain.model.chat.FinishReason
import com.velmevo.configurator.domain.model.chat.TokenUsage

/**
 * Дельта ответа модели с провода: вызовы инструментов в ней приходят фрагментами, а не целиком.
 */
internal data class WireDelta(
    val content: String? = null,
    val reasoning: String? = null,
    val toolCalls: List<WireToolCallDelta> = emptyList(),
    val finishReason: FinishReason? = null,
    val usage: TokenUsage? = null,
)

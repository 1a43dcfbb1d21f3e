package com.velmevo.configurator.domain.usecase.chat

import com.velmevo.configurator.domain.model.chat.ChatError
import com.velmevo.configurator.domain.model.chat.ChatMessage
import com.velmevo.configurator.domain.model.chat.FinishReason
import com.velmevo.configurator.domain.model.chat.TokenUsage

/**
 * Итог одного хода.
 *
 * @property newMessages реплики этого хода в хронологическом порядке.
 */
internal data class TurnResult(
    val newMessages: List<ChatMessage>,
    val finishReason: FinishReason?,
    val usage: TokenUsage?,
    /** Почему ход оборвался; `null` — завершился штатно. */
    val error: ChatError? = null,
)

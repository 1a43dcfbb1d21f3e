package com.velmevo.configurator.domain.model.chat

/**
 * New sessions default to an unknown token count and no active turn.
 */
data class ChatSession(
    val id: String,
    val title: String,
    val createdAt: Long,
    val updatedAt: Long,
    /**
     * Последний известный `prompt_tokens`. NULL — значение ещё неизвестно.
     */
    val lastInputTokens: Int? = null,
    /**
     * ID хода, который сейчас выполняется. NULL — активного хода нет.
     */
    val pendingTurnId: String? = null,
)

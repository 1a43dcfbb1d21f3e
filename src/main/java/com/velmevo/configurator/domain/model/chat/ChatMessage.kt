package com.velmevo.configurator.domain.model.chat

/** Сообщение в беседе. Включает и user/assistant реплики, и tool-результаты. */
data class ChatMessage(
    val id: String,
    val role: Role,
    val parts: List<MessagePart> = emptyList(),
    val toolCalls: List<ToolCall> = emptyList(),
    val toolCallId: String? = null,
    val createdAt: Long = 0L,
    /** Идентификатор запроса на стороне провайдера, если известен. */
    val providerRequestId: String? = null,
    /** Оценка ответа; `null` — ещё не оценено. */
    val rating: Rating? = null,
) {
    /** Конкатенация всех `Text` parts через перевод строки. */
    val text: String get() = parts.filterIsInstance<MessagePart.Text>().joinToString("\n") { it.text }
    /**
     * Each factory wraps text in exactly one Text part, even an empty string, so text returns it
     * unchanged. createdAt defaults to 0.
     */
    companion object {
        fun user(id: String, text: String, createdAt: Long = 0) = ChatMessage(id, Role.USER, listOf(MessagePart.Text(text)), createdAt = createdAt)
        fun assistant(id: String, text: String, createdAt: Long = 0) = ChatMessage(id, Role.ASSISTANT, listOf(MessagePart.Text(text)), createdAt = createdAt)
        /**
         * callId is stored in toolCallId, the only field linking this TOOL message back to the
         * call it answers.
         */
        fun toolResult(id: String, callId: String, text: String, createdAt: Long = 0) = ChatMessage(id, Role.TOOL, listOf(MessagePart.Text(text)), toolCallId = callId, createdAt = createdAt)
    }
}

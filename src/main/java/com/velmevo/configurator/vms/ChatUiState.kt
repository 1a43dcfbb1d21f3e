package com.velmevo.configurator.vms

import com.velmevo.configurator.domain.model.chat.ChatError
import com.velmevo.configurator.domain.model.chat.ChatMessage
import com.velmevo.configurator.domain.model.chat.ChatSession
import com.velmevo.configurator.domain.model.chat.MessagePart
import com.velmevo.configurator.domain.port.chat.LlmModel

/**
 * Состояние чата для UI. [streaming] — текст ответа, который ещё приходит,
 * хранится отдельно от готовых [messages]. [tools] показывает, какие шаги
 * агента идут прямо сейчас.
 *
 * [attachments] — черновик прикреплений текущего хода (части сообщения,
 * ещё не отправленные); [canAttachImages] — можно ли прикреплять изображения.
 * [model]/[models] — модель диалога и доступный список. [contextPercent] —
 * заполнение окна контекста в процентах, null когда данных нет.
 * [recording] — идёт запись голоса, [transcribing] — распознавание; пока
 * любое из этого — отправка закрыта. [interruptedTurn] — последний ход был
 * прерван. [sessions] — список сессий, [activeSessionId] — открытая сессия,
 * [streamingSessionId] — сессия, в которой сейчас идёт ответ.
 */
data class ChatUiState(
    val messages: List<ChatMessage> = emptyList(),
    val streaming: String = "",
    val tools: List<ToolActivity> = emptyList(),
    val busy: Boolean = false,
    val draft: String = "",
    val attachments: List<MessagePart> = emptyList(),
    val error: ChatError? = null,
    val canAttachImages: Boolean = false,
    val model: String? = null,
    val models: List<LlmModel> = emptyList(),
    val contextPercent: Int? = null,
    val recording: Boolean = false,
    val transcribing: Boolean = false,
    val interruptedTurn: Boolean = false,
    val sessions: List<ChatSession> = emptyList(),
    val activeSessionId: String = "",
    val streamingSessionId: String? = null,
) {
    /**
     * Sending needs an idle state and something to send. There must be no reply running, no
     * recording and no transcription. The draft must have non-blank text or at least one
     * attachment, so a whitespace-only draft with an image can still be sent.
     */
    val canSend: Boolean
        get() = !busy && !recording && !transcribing &&
            (draft.isNotBlank() || attachments.isNotEmpty())
    /**
     * Attaching is closed while a reply runs. It stops once MAX_ATTACHMENTS items are attached.
     */
    val canAttachMore: Boolean get() = !busy && attachments.size < MAX_ATTACHMENTS
    /**
     * Only image parts are counted; other attachment kinds do not add to this number.
     */
    val imageCount: Int get() = attachments.count { it is MessagePart.Image }

    companion object {
        /** Лимиты вложений и изображений в одном сообщении. */
        const val MAX_ATTACHMENTS = 8
        /**
         * canAttachMore checks only the total count, not this image limit.
         */
        const val MAX_IMAGES = 3

        /** Лимит отображаемых сессий. */
        const val MAX_SESSIONS = 20
    }
}

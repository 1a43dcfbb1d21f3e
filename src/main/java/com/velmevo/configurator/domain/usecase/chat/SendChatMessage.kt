package com.velmevo.configurator.domain.usecase.chat

import com.velmevo.configurator.domain.model.auth.NotAuthenticatedException
import com.velmevo.configurator.domain.model.chat.ChatConfig
import com.velmevo.configurator.domain.model.chat.ChatError
import com.velmevo.configurator.domain.model.chat.ChatMessage
import com.velmevo.configurator.domain.model.chat.ChatSession
import com.velmevo.configurator.domain.model.chat.MessagePart
import com.velmevo.configurator.domain.model.chat.Role
import com.velmevo.configurator.domain.model.chat.StreamChunk
import com.velmevo.configurator.domain.port.chat.ChatStore
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

@Suppress("LongParameterList")
class SendChatMessage(
    private val store: ChatStore,
    private val ensureModel: EnsureChatModel,
    private val buildPrompt: BuildSystemPrompt,
    private val deviceSuffix: BuildDeviceSuffix,
    private val loop: RunAgenticLoop,
    private val newMessageId: () -> String,
    private val now: () -> Long = { System.currentTimeMillis() },
    private val defaultContextWindow: Int = DEFAULT_CONTEXT_WINDOW,
) {

    /**
     * Запустить ход в [sessionId] с вопросом [text] и опциональными [attachments].
     * Холодный поток: ход идёт только при сборе. Ошибка получения конфигурации
     * сообщается единственным чанком [StreamChunk.Failed]. [isInterrupted]
     * передаётся в цикл хода.
     */
    operator fun invoke(
        sessionId: String,
        text: String,
        attachments: List<MessagePart> = emptyList(),
        isInterrupted: () -> Boolean = { false },
    ): Flow<StreamChunk> = flow {
        val config = when (val resolved = resolveConfig()) {
            is ConfigOutcome.Ready -> resolved.config
            is ConfigOutcome.Failed -> {
                // Nothing has been stored yet, so a config failure leaves the session untouched.
                emit(StreamChunk.Failed(resolved.error))
                return@flow
            }
        }
        // The flow is cold, so each collection makes a new question with a new id.
        val id = newMessageId()
        val questionParts = buildList {
            // With blank text the question holds only the attachments.
            if (text.isNotBlank()) add(MessagePart.Text(text.trim()))
            addAll(attachments)
        }
        val userMessage = ChatMessage(
            id = id,
            role = Role.USER,
            parts = questionParts,
            createdAt = now(),
        )
        // Сессия создаётся, если её ещё нет в хранилище.
        val session = store.session(sessionId).getOrElse {
            emit(StreamChunk.Failed(ChatError.Network))
            return@flow
        } ?: ChatSession(sessionId, titleOf(text), now(), now())
        // Вопрос сохраняется до запуска цикла; `pendingTurnId` указывает на него,
        // пока ход не будет отвечен.
        store.appendMessages(sessionId, listOf(userMessage))
        store.saveSession(session.copy(updatedAt = now(), pendingTurnId = userMessage.id))
        // If reading the history fails, the turn goes ahead with only the new question.
        val history = store.history(sessionId).getOrElse { listOf(userMessage) }
        val window = config.contextWindow ?: defaultContextWindow
        // The history budget is the window minus the prompt reserve: with the default window of
        // 100_000 tokens, 92_000 are left for history. Orphans are removed before trimming.
        val trimmed = ChatHistory.trimToFit(ChatHistory.sanitizeOrphans(history), window - PROMPT_RESERVE)
        // Device facts go only into the list sent to the loop. The stored question was saved
        // earlier without them.
        val messages = withDeviceFacts(trimmed)
        var turn: TurnResult? = null
        try {
            // `turn` is set only when the loop reports a result. If collection is cancelled or
            // fails first, it stays null, and finish then records the turn as cancelled.
            loop.run(config.model, buildPrompt(), messages, isInterrupted) { turn = it }
                .collect { emit(it) }
        } finally {
            // Итог сохраняется в [NonCancellable], чтобы отмена сбора не помешала записи.
            withContext(NonCancellable) { finish(sessionId, session, userMessage.id, text, turn) }
        }
    }

    /**
     * Сохранить итог хода: дописать новые сообщения, заполнить пустой заголовок,
     * обновить `lastInputTokens` (только точным значением) и `pendingTurnId`.
     * Отсутствие результата считается отменой.
     */
    private suspend fun finish(
        sessionId: String,
        session: ChatSession,
        questionId: String,
        text: String,
        result: TurnResult?,
    ) {
        // Because a null result becomes Cancelled, answered() is true for it, and `pendingTurnId`
        // is cleared.
        val updated = result ?: TurnResult(emptyList(), null, null, ChatError.Cancelled)
        if (updated.newMessages.isNotEmpty()) store.appendMessages(sessionId, updated.newMessages)
        val title = session.title.ifBlank { titleOf(text) }
        // Only an exact token count replaces the stored one. An estimate or a missing count keeps
        // the previous value.
        val usage = updated.usage?.takeIf { it.exact }?.inputTokens ?: session.lastInputTokens
        store.saveSession(
            session.copy(
                title = title,
                updatedAt = now(),
                lastInputTokens = usage,
                pendingTurnId = if (answered(updated)) null else questionId,
            ),
        )
    }

    /** Ход считается отвеченным, если принёс новые сообщения или был отменён. */
    private fun answered(turn: TurnResult): Boolean = turn.newMessages.isNotEmpty() || turn.error == ChatError.Cancelled

    private suspend fun resolveConfig(): ConfigOutcome {
        // A stored config takes precedence. ensureModel runs only when none is stored. A
        // successful null means no model is selected, and any failure other than
        // NotAuthenticatedException maps to Network.
        store.config().getOrNull()?.let { return ConfigOutcome.Ready(it) }
        return ensureModel().fold(
            onSuccess = { fresh -> fresh?.let { ConfigOutcome.Ready(it) } ?: ConfigOutcome.Failed(ChatError.NoModelSelected) },
            onFailure = { error ->
                ConfigOutcome.Failed(
                    if (error is NotAuthenticatedException) ChatError.NotAuthenticated else ChatError.Network,
                )
            },
        )
    }

    /**
     * Дописать факты об устройстве отдельной текстовой частью к последнему вопросу
     * пользователя. Пустые факты или история без вопроса возвращаются как есть.
     */
    private fun withDeviceFacts(history: List<ChatMessage>): List<ChatMessage> =
        deviceSuffix().trim()
            .takeIf { it.isNotEmpty() }
            ?.let { MessagePart.Text("\n\n$it") }
            ?.let { facts ->
                history.indexOfLast { it.role == Role.USER }
                    .takeIf { it >= 0 }
                    ?.let { index ->
                        val message = history[index]
                        // Works on a copy, so the trimmed history passed in is left unchanged.
                        history.toMutableList()
                            .apply { set(index, message.copy(parts = message.parts + facts)) }
                    }
            }
            ?: history

    private fun titleOf(text: String): String {
        val line = text.trim().lineSequence().firstOrNull { it.isNotBlank() }.orEmpty()
        if (line.length <= MAX_TITLE) return line
        // A line of 80 characters keeps its first 59, drops trailing spaces and gets "…", so the
        // title is at most 60 characters long.
        return line.take(MAX_TITLE - 1).trimEnd() + "…"
    }

    /** Исход разрешения [ChatConfig]. */
    private sealed interface ConfigOutcome {
        data class Ready(val config: ChatConfig) : ConfigOutcome
        data class Failed(val error: ChatError) : ConfigOutcome
    }

    private companion object {
        /** Верхняя граница длины [ChatSession.title]. */
        const val MAX_TITLE = 60

        /** Вычитается из окна контекста при обрезке истории (см. [ChatConfig.contextWindow]). */
        const val PROMPT_RESERVE = 8_000

        /** Окно контекста, если [ChatConfig.contextWindow] не задан. */
        const val DEFAULT_CONTEXT_WINDOW = 100_000
    }
}

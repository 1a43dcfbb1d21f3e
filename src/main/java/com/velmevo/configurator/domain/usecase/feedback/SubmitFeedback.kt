/*
 * Validates a feedback draft, builds a single entry with a locally generated id and the first
 * screenshot, and sends it through the API under session-derived auth. When the send fails, the
 * entry goes to the queue together with the caller's sub, which is null for anonymous senders.
 * Extra screenshots and logs are attached only after the server returns an id.
 */
package com.velmevo.configurator.domain.usecase.feedback

import com.velmevo.configurator.domain.model.auth.AuthState
import com.velmevo.configurator.domain.model.feedback.FeedbackEntry
import com.velmevo.configurator.domain.model.feedback.FeedbackFailure
import com.velmevo.configurator.domain.model.feedback.FeedbackProblem
import com.velmevo.configurator.domain.model.feedback.MAX_FEEDBACK_TEXT_LENGTH
import com.velmevo.configurator.domain.model.feedback.NewFeedback
import com.velmevo.configurator.domain.model.feedback.QueuedFeedback
import com.velmevo.configurator.domain.model.feedback.SubmitOutcome
import com.velmevo.configurator.domain.port.auth.AuthSession
import com.velmevo.configurator.domain.port.feedback.FeedbackApi
import com.velmevo.configurator.domain.port.feedback.FeedbackDiagnostics
import com.velmevo.configurator.domain.port.feedback.FeedbackQueue
import com.velmevo.configurator.domain.port.feedback.SubmitAuth
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.usecase.auth.TimeSource
import java.util.UUID
import javax.inject.Inject

/**
 * Отправка отзыва.
 *
 * Поток:
 * 1. Проверка текста (не пустой; ≤ 5000 символов).
 * 2. Сбор метаданных и диагностики — по переключателям.
 * 3. Решение об авторизации: [AuthSession]: `Authenticated` → Interactive с `sub`; иначе [SubmitAuth.Anonymous].
 * 4. Попытка отправки; сбой отправки не теряет отзыв — он уходит в [FeedbackQueue].
 * 5. При успехе — догрузка вложений (дополнительные скриншоты, журналы — лучшая попытка).
 */
class SubmitFeedback @Inject constructor(
    private val api: FeedbackApi,
    private val queue: FeedbackQueue,
    private val diagnostics: FeedbackDiagnostics,
    private val session: AuthSession,
    private val now: TimeSource,
    private val log: LoggerRepository
) {

    /**
     * Validation errors are the only failure results; a failed send still succeeds with a Queued
     * outcome.
     */
    suspend operator fun invoke(draft: NewFeedback): Result<SubmitOutcome> {
        // Validation runs on the trimmed text, so whitespace-only input gives EMPTY_TEXT, and the
        // trimmed text is what gets sent.
        val text = draft.text.trim()
        if (text.isEmpty()) return Result.failure(FeedbackFailure(FeedbackProblem.EMPTY_TEXT))
        if (text.length > MAX_FEEDBACK_TEXT_LENGTH) {
            return Result.failure(FeedbackFailure(FeedbackProblem.TEXT_TOO_LONG))
        }

        // Metadata and context share the includeDiagnostics flag, so they are either both
        // collected or both null.
        val metadata = if (draft.includeDiagnostics) diagnostics.collectMetadata() else null
        val context = if (draft.includeDiagnostics) diagnostics.collectContext() else null

        // The id is generated before sending so that a queued entry keeps it: Queued reports this
        // local id, while Submitted reports the id returned by the API.
        val entry = FeedbackEntry(
            id = UUID.randomUUID().toString(),
            category = draft.category,
            text = text,
            screenshot = draft.screenshots.firstOrNull(),
            metadata = metadata,
            context = context,
            createdAt = now.millis()
        )
        // Без данных авторизации уходим анонимным.
        val authenticatedSub = (session.state.value as? AuthState.Authenticated)?.user?.sub
        // A missing session or an unauthenticated state both yield Anonymous, and the queued
        // record then gets a null ownerSub.
        val auth = authenticatedSub?.let(SubmitAuth::Interactive) ?: SubmitAuth.Anonymous

        // При сбое отправки отзыв откладывается в очередь.
        return api.submit(entry, auth).fold(
            onSuccess = { id ->
                uploadExtras(id, draft)
                Result.success(SubmitOutcome.Submitted(id))
            },
            onFailure = { error ->
                log.w(TAG, "отзыв отложен в очередь: ${error.message}")
                queue.enqueue(QueuedFeedback(entry, queuedAt = now.millis(), ownerSub = authenticatedSub))
                Result.success(SubmitOutcome.Queued(entry.id))
            }
        )
    }

    /** Дополнительные скриншоты и журналы — после получения id. Сбои вложений только журналируются: отзыв уже принят. */
    private suspend fun uploadExtras(feedbackId: String, draft: NewFeedback) {
        // The first screenshot is already embedded in the entry, so numbering starts at 2: the
        // third draft image has index 1 and is uploaded as "screenshot-3.jpg".
        draft.screenshots.drop(1).forEachIndexed { index, image ->
            api.uploadScreenshot(feedbackId, "screenshot-${index + 2}.jpg", image)
                .onFailure { log.w(TAG, "изображение не приложено: ${it.message}") }
        }
        // Logs require both flags, so includeLogs alone uploads nothing.
        if (draft.includeDiagnostics && draft.includeLogs) {
            // The loop variable shadows the logger field, which is why the failure handler
            // qualifies it with this@SubmitFeedback.
            for (log in diagnostics.collectLogs()) {
                api.uploadLog(feedbackId, log)
                    .onFailure { error -> this@SubmitFeedback.log.w(TAG, "журнал не приложен: ${error.message}") }
            }
        }
    }

    private companion object {
        /**
         * Tag used for every warning logged by this use case.
         */
        const val TAG = "SubmitFeedback"
    }
}

/*
 * Creates a reply comment first, then attaches an optional screenshot and optional diagnostic logs
 * to it by passing the new comment's id to each upload; the returned Result fails only when the
 * comment itself could not be posted.
 */
package com.velmevo.configurator.domain.usecase.feedback

import com.velmevo.configurator.domain.model.feedback.FeedbackComment
import com.velmevo.configurator.domain.port.feedback.FeedbackApi
import com.velmevo.configurator.domain.port.feedback.FeedbackDiagnostics
import com.velmevo.configurator.domain.repository.LoggerRepository
import javax.inject.Inject

/**
 * Публикация ответа в чате обратной связи с вложением скриншота и
 * диагностики: ошибки загрузки вложений записываются в локальный лог,
 * но не обрушают публикацию самого сообщения — оно уже создано на сервере.
 */
class PostFeedbackReply @Inject constructor(
    private val api: FeedbackApi,
    private val diagnostics: FeedbackDiagnostics,
    private val log: LoggerRepository,
) {
    suspend operator fun invoke(
        feedbackId: String,
        body: String,
        image: ByteArray? = null,
        includeLogs: Boolean = false,
    ): Result<FeedbackComment> {
        // The body is trimmed before sending; on failure the method returns at once, so no
        // attachment is uploaded without a comment to link it to.
        val comment = api.postComment(feedbackId = feedbackId, body = body.trim())
            .getOrElse { return Result.failure(it) }

        // The screenshot is always uploaded under the same fixed file name.
        image?.let { bytes ->
            api.uploadScreenshot(feedbackId, "screenshot.jpg", bytes, commentId = comment.id)
                .onFailure { e ->
                    log.w(TAG, "изображение не приложено к ответу: ${e.message}")
                }
        }

        if (includeLogs) {
            // Each collected log is uploaded on its own, so one failed upload does not stop the
            // rest.
            diagnostics.collectLogs().forEach { upload ->
                api.uploadLog(feedbackId, upload, commentId = comment.id)
                    .onFailure { e -> log.w(TAG, "журнал не приложен к ответу: ${e.message}") }
            }
        }

        return Result.success(comment)
    }

    private companion object {
        const val TAG = "PostFeedbackReply"
    }
}

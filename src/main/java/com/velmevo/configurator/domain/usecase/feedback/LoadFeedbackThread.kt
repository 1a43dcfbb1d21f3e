package com.velmevo.configurator.domain.usecase.feedback

import com.velmevo.configurator.domain.model.feedback.FeedbackThread
import com.velmevo.configurator.domain.port.feedback.FeedbackApi
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * One-shot load of a feedback's full detail: comments + attachment metadata,
 * fetched in parallel.
 *
 * The comments call is **fail-first**: if it errors we return that failure.
 * Attachments are best-effort — a failed attachment listing yields an empty
 * list rather than blanking the whole thread.
 */
class LoadFeedbackThread @Inject constructor(
    private val api: FeedbackApi,
) {
    suspend operator fun invoke(feedbackId: String): Result<FeedbackThread> = coroutineScope {
        val commentsJob = async { api.listComments(feedbackId) }
        val attachmentsJob = async { api.listAttachments(feedbackId) }

        // The early return still waits for the attachments call, because coroutineScope completes
        // only after all its children finish.
        val comments = commentsJob.await().getOrElse { return@coroutineScope Result.failure(it) }
        // A failed attachment listing becomes an empty list, so the thread still loads.
        val attachments = attachmentsJob.await().getOrElse { emptyList() }

        // Comments are sorted oldest first by createdAt.
        Result.success(
            FeedbackThread(
                feedbackId = feedbackId,
                comments = comments.sortedBy { it.createdAt },
                attachments = attachments,
            ),
        )
    }
}

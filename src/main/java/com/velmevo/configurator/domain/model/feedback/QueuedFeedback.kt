/*
 * Pairs a queued feedback entry with its queue time, retry count, optional owner and earliest next
 * attempt.
 */
package com.velmevo.configurator.domain.model.feedback

data class QueuedFeedback(
    val entry: FeedbackEntry,
    val queuedAt: Long,
    val retryCount: Int = 0,
    val ownerSub: String? = null,
    val nextAttemptAt: Long = 0L
)

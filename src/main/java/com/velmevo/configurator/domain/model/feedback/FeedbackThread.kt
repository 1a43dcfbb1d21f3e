package com.velmevo.configurator.domain.model.feedback

/** Полная переписка по обращению: история и вложения. */
data class FeedbackThread(
    /** Полный id обращения. */
    val feedbackId: String,
    val comments: List<FeedbackComment>,
    val attachments: List<FeedbackAttachment>,
) {
    /** Вложения первого (исходного) сообщения — [FeedbackAttachment.commentId] == null. */
    val originalAttachments: List<FeedbackAttachment>
        get() = attachments.filter { it.commentId == null }

    /** Вложения конкретного тред-комментария. */
    fun attachmentsOf(commentId: String): List<FeedbackAttachment> = attachments.filter { it.commentId == commentId }
}

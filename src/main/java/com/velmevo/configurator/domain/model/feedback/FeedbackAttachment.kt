package com.velmevo.configurator.domain.model.feedback

/** Метаданные вложения. */
data class FeedbackAttachment(
    val id: String,
    val kind: AttachmentKind,
    val filename: String,
    val mime: String?,
    val size: Long?,
    val commentId: String?,
    val createdAt: Long,
)

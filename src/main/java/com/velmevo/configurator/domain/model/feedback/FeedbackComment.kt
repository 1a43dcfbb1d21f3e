package com.velmevo.configurator.domain.model.feedback

/** Комментарий в обращении от автора с ролью [authorRole]. */
data class FeedbackComment(
    val id: String,
    val body: String,
    val authorRole: FeedbackAuthorRole,
    val createdAt: Long,
)

package com.velmevo.configurator.domain.model.feedback

/** Роль автора комментария: [USER] — пользователь, [SUPPORT] — поддержка. */
enum class FeedbackAuthorRole { USER, SUPPORT }

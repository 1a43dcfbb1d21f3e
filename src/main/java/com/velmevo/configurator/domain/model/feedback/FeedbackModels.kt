package com.velmevo.configurator.domain.model.feedback

/** Максимум текста сообщения. */
const val MAX_FEEDBACK_TEXT_LENGTH: Int = 5000

/** Признак «сессия протухла» у провала обращения в фидбэк (HTTP 401). */
fun Result<*>.isUnauthorized(): Boolean {
    val e = exceptionOrNull()
    // Only a FeedbackApiException with status 401 counts; success and other failures return false.
    return e is FeedbackApiException && e.status == HTTP_UNAUTHORIZED
}

private const val HTTP_UNAUTHORIZED = 401

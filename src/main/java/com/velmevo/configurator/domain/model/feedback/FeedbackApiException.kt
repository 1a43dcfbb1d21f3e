package com.velmevo.configurator.domain.model.feedback

/**
 * Ошибка API обратной связи со статусом [status].
 */
class FeedbackApiException(val status: Int, message: String) : Exception(message)

package com.velmevo.configurator.domain.model.feedback

/**
 * Состояние в момент отправки: время в сессии и текущий рабочий режим.
 */
data class FeedbackContext(
    /** Время в сессии к моменту отправки, в минутах. */
    val sessionDurationMinutes: Double? = null,
    /** Текущий рабочий режим. */
    val activeWorkflow: String? = null,
)

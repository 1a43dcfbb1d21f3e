package com.velmevo.configurator.ui

/**
 * Presentation port: maps a low-level reason (a raw GATT status, a [Throwable]) to a localized,
 * user-facing message.
 */
interface UiMessages {
    /** The user-facing message for a failed BLE GATT status. */
    fun bleFailure(gattStatus: Int): String

    /** The user-facing message for a feedback failure, from a [com.velmevo.configurator.domain.model.feedback.FeedbackFailure]
     * or a [com.velmevo.configurator.domain.model.feedback.FeedbackApiException]; falls back to a network error. */
    fun feedbackFailure(error: Throwable): String
}

package com.velmevo.configurator.domain.model.feedback

/** Стабильные коды проблем по полям. */
enum class FeedbackProblem {
    /**
     * Entries are stable codes: add new ones, never rename existing names.
     */
    EMPTY_TEXT,
    TEXT_TOO_LONG,
    UNSUPPORTED_IMAGE,
    IMAGE_TOO_LARGE,
    BAD_CONFIG,
}

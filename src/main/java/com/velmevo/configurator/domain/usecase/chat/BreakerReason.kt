package com.velmevo.configurator.domain.usecase.chat

/** Why the breaker tripped. */
enum class BreakerReason {
    /**
     * Carried in BreakerVerdict.reason; CONTINUE carries no reason.
     */
    REPETITION,

    REPEATED_FAILURE,

    TOTAL_LIMIT,

    RAPID_FIRE,
}

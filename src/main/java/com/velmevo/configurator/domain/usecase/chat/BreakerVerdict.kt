package com.velmevo.configurator.domain.usecase.chat

/** A breaker decision: whether to stop, why, and an optional message. */
data class BreakerVerdict(
    val stop: Boolean,
    val reason: BreakerReason? = null,
    val message: String? = null,
) {
    companion object {
        /**
         * Shared non-stopping verdict; its reason and message are null.
         */
        val CONTINUE = BreakerVerdict(stop = false)
    }
}

/*
 * Converts feedback category wire strings to enum values, with OTHER as the fallback.
 */
package com.velmevo.configurator.domain.model.feedback

/** Категория обратной связи. */
enum class FeedbackCategory(val wire: String) {
    BUG("bug"),
    IDEA("idea"),
    OTHER("other");

    /**
     * Null input matches no entry, so it yields OTHER.
     */
    companion object {
        /** Неизвестное значение даёт [OTHER]. */
        fun fromWire(value: String?): FeedbackCategory =
            entries.firstOrNull { it.wire == value } ?: OTHER
    }
}

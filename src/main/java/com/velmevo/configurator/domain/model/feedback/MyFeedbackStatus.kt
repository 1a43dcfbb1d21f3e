package com.velmevo.configurator.domain.model.feedback

/** Статус обращения. Любое неизвестное значение падает в [OPEN]. */
enum class MyFeedbackStatus(val wire: String) {
    OPEN("open"),
    IN_PROGRESS("in_progress"),
    FIXED("fixed"),
    RESOLVED("resolved"),
    REJECTED("rejected");

    companion object {
        /**
         * A null or unknown wire string maps to OPEN instead of throwing.
         */
        fun fromWire(value: String?): MyFeedbackStatus = entries.firstOrNull { it.wire == value } ?: OPEN
    }
}

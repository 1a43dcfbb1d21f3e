/*
 * Converts attachment kind wire strings to enum values, defaulting to FILE.
 */
package com.velmevo.configurator.domain.model.feedback

/** Тип вложения. */
enum class AttachmentKind(val wire: String) {
    /**
     * Matching is exact and case-sensitive.
     */
    SCREENSHOT("screenshot"), LOG("log"), FILE("file");
    companion object {
        /** Неизвестное значение даёт [FILE]. */
        fun fromWire(value: String?) = entries.firstOrNull { it.wire == value } ?: FILE
    }
}

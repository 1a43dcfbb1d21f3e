package com.velmevo.configurator.domain.usecase.auth

/**
 * Источник текущего времени.
 */
fun interface TimeSource {
    /** Текущий момент в миллисекундах. */
    fun millis(): Long
}

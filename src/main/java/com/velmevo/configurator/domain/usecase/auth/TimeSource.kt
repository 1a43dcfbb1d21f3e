package com.velmevo.configurator.domain.usecase.auth

/**
 * Источник текущего времени.
 */
interface TimeSource {
    /** Текущий момент в миллисекундах. */
    fun millis(): Long
}

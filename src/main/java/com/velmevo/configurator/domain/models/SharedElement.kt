package com.velmevo.configurator.domain.models

/**
 * Базовый класс для элементов конфигурации.
 */
sealed class SharedElement {
    /**
     * Subclasses declare both in data class constructors, so equality compares them.
     */
    abstract val name: String
    abstract val reqs: String // Условие видимости
}

package com.velmevo.configurator.domain.models

/**
 * Обёртка для любого элемента с информацией о доступности.
 */
data class FilteredElement<T : SharedElement>(
    val element: T,
    val isVisible: Boolean,
    val accessLevel: AccessLevel = if (isVisible) AccessLevel.FULL else AccessLevel.HIDDEN
)

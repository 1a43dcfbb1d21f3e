package com.velmevo.configurator.ui.screen

/** Ключ элемента списка по его индексу. */
class MessageItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * Throws for an index outside items; keys must stay unique.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

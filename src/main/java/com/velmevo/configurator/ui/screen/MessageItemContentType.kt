package com.velmevo.configurator.ui.screen

/** Тип содержимого элемента списка по его индексу. */
class MessageItemContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * Throws for an index outside items; null is allowed.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

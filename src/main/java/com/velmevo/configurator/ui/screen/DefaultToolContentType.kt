package com.velmevo.configurator.ui.screen

/** Тип содержимого по умолчанию для списка инструментов: без типа. */
object DefaultToolContentType : (Any?) -> Nothing? {
    /**
     * Every item gets the same null content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}

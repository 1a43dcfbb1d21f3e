package com.velmevo.configurator.ui.screen

/** Тип содержимого по умолчанию для списка сообщений: без типа. */
object DefaultMessageContentType : (Any?) -> Nothing? {
    /**
     * Every item gets the same null content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}

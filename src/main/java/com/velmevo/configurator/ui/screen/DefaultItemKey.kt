package com.velmevo.configurator.ui.screen

/**
 * Stateless singleton function returning null for any argument it gets.
 */
object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}

package com.velmevo.configurator.ui.screen

/**
 * Returns null for every item, so no item gets a key of its own.
 */
object AttachedImagesNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}

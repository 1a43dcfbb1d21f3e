package com.velmevo.configurator.ui.screen

/**
 * Returns null for every item, so all items share one content type.
 */
object AttachedImagesNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}

/*
 * Maps an index to the content type that contentType gives for the feedback image at that position
 * in items.
 */
package com.velmevo.configurator.ui.screen

import com.velmevo.configurator.vms.FeedbackImage

class AttachedImagesContentType(
    private val contentType: (item: FeedbackImage) -> Any?,
    private val items: List<FeedbackImage>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = this.contentType(items.get(index))
}

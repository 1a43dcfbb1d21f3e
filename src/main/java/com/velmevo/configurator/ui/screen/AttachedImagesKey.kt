package com.velmevo.configurator.ui.screen

import com.velmevo.configurator.vms.FeedbackImage

/**
 * Maps an index to the value that key gives for the feedback image at that position in items.
 */
class AttachedImagesKey(
    private val key: (item: FeedbackImage) -> Any,
    private val items: List<FeedbackImage>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = this.key(items.get(index))
}

/*
 * Models a feedback thread panel. Closed carries nothing, while every Open variant carries the
 * item being viewed, so callers can read item without matching the exact variant. Ready also
 * tracks posting and a post error.
 */
package com.velmevo.configurator.vms

import com.velmevo.configurator.domain.model.feedback.FeedbackThread
import com.velmevo.configurator.domain.model.feedback.MyFeedbackItem

sealed interface ThreadUiState {
    data object Closed : ThreadUiState
    sealed interface Open : ThreadUiState {
        val item: MyFeedbackItem
    }

    data class Loading(override val item: MyFeedbackItem) : Open
    data class Ready(
        override val item: MyFeedbackItem,
        val thread: FeedbackThread,
        val posting: Boolean = false,
        val error: String? = null,
    ) : Open

    data class Failed(override val item: MyFeedbackItem, val message: String) : Open
}

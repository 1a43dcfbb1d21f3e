package com.velmevo.configurator.vms

import com.velmevo.configurator.domain.model.feedback.MyFeedbackItem

/**
 * State of the user's [MyFeedbackItem] list, with the full [Ready.total] reported by the
 * backend and the [Ready.unread] key set. [Ready.hasMore] tells whether more items remain
 * to load.
 */
sealed interface MyFeedbackUiState {

    /** The list is loading. */
    data object Loading : MyFeedbackUiState

    /** Signed-out — the list requires a session. */
    data object SignInRequired : MyFeedbackUiState

    /** The loaded items, with the server [total] and the [unread] key set. */
    data class Ready(
        val items: List<MyFeedbackItem>,
        val total: Int,
        val unread: Set<String>,
        /** True while a refresh is in flight. */
        val refreshing: Boolean = false,
    ) : MyFeedbackUiState {
        /** More server items remain to load (fewer than [total] loaded). */
        val hasMore: Boolean get() = items.size < total
    }

    /** The fetch failed; [message] describes the failure. */
    data class Error(val message: String) : MyFeedbackUiState
}

/*
 * Holds the editable feedback form state, with derived flags that gate sending and attaching
 * images.
 */
package com.velmevo.configurator.vms

import com.velmevo.configurator.domain.model.feedback.FeedbackCategory
import com.velmevo.configurator.domain.model.feedback.MAX_FEEDBACK_TEXT_LENGTH

data class FeedbackFormUiState(
    val category: FeedbackCategory = FeedbackCategory.BUG,
    val text: String = "",
    val images: List<FeedbackImage> = emptyList(),
    val includeDiagnostics: Boolean = true,
    val includeLogs: Boolean = true,
    val technicalExpanded: Boolean = false,
    val sending: Boolean = false,
    val error: String? = null
) {
    // Текст не длиннее 5000 символов
    val canSend: Boolean get() = text.isNotBlank() && text.length <= MAX_FEEDBACK_TEXT_LENGTH && !sending
    /**
     * This uses the same limit as canSend, so text of exactly the maximum length is still sendable
     * and is not flagged as too long.
     */
    val tooLong: Boolean get() = text.length > MAX_FEEDBACK_TEXT_LENGTH
    /**
     * Four attached images still allow one more, while five block any further attaching.
     */
    val canAttachMore: Boolean get() = images.size < MAX_IMAGES

    companion object {
        const val MAX_IMAGES = 5
    }
}

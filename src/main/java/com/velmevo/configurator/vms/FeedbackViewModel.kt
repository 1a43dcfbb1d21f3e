package com.velmevo.configurator.vms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.velmevo.configurator.domain.model.feedback.FeedbackCategory
import com.velmevo.configurator.domain.model.feedback.NewFeedback
import com.velmevo.configurator.domain.model.feedback.SubmitOutcome
import com.velmevo.configurator.domain.model.shell.NotificationKind
import com.velmevo.configurator.domain.model.shell.NotificationSeverity
import com.velmevo.configurator.domain.port.feedback.ImageAttachments
import com.velmevo.configurator.domain.port.plugin.FileDialogs
import com.velmevo.configurator.domain.port.shell.NotificationSender
import com.velmevo.configurator.domain.usecase.feedback.SubmitFeedback
import com.velmevo.configurator.ui.UiMessages

import java.util.UUID

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * ViewModel for the feedback form — owns the form's transient inputs and the submit
 * lifecycle. The inputs live in a [MutableStateFlow] and are posted, with attachments as
 * bytes, through [SubmitFeedback].
 *
 * The only gate on sending is [FeedbackFormUiState.canSend]. Errors surface as a message
 * in the form state; the outcome of a send is reported through [NotificationSender].
 */
@HiltViewModel
class FeedbackViewModel @Inject constructor(
    private val submitFeedback: SubmitFeedback,
    private val images: ImageAttachments,
    private val dialogs: FileDialogs,
    private val notifications: NotificationSender,
    private val messages: UiMessages,
) : ViewModel() {

    private val _state = MutableStateFlow(FeedbackFormUiState())
    val state: StateFlow<FeedbackFormUiState> = _state.asStateFlow()

    fun setCategory(category: FeedbackCategory) =
        _state.update { it.copy(category = category) }

    /**
     * Any edit to the text clears a previous error message.
     */
    fun setText(text: String) =
        _state.update { it.copy(text = text, error = null) }

    /**
     * Turning diagnostics off also clears logs. Turning it back on keeps whatever logs value is
     * already in the state.
     */
    fun setIncludeDiagnostics(value: Boolean) =
        _state.update { it.copy(includeDiagnostics = value, includeLogs = if (value) it.includeLogs else false) }

    fun setIncludeLogs(value: Boolean) =
        _state.update { it.copy(includeLogs = value) }

    fun toggleTechnical() =
        _state.update { it.copy(technicalExpanded = !it.technicalExpanded) }

    /**
     * An unknown key leaves the list unchanged. A duplicate key would remove every matching image.
     */
    fun removeImage(key: String) =
        _state.update { current -> current.copy(images = current.images.filterNot { it.key == key }) }

    /** Open the native picker and prepare the chosen image for the payload. No-op if cancelled or capped. */
    fun attachImage() {
        viewModelScope.launch {
            // A null path means the picker was cancelled, so the state is left untouched.
            val path = dialogs.openFile(listOf("image/*")) ?: return@launch
            images.prepare(path)
                .onSuccess { bytes ->
                    _state.update { current ->
                        if (!current.canAttachMore) return@update current
                        // The cap is checked again here because the picker and prepare suspend, so
                        // images may have been added since the call began. A random UUID key lets
                        // the same file be attached twice and each copy still be removed on its
                        // own.
                        current.copy(images = current.images + FeedbackImage(UUID.randomUUID().toString(), bytes))
                    }
                }
                .onFailure { error ->
                    _state.update { it.copy(error = messages.feedbackFailure(error)) }
                }
        }
    }

    /** Submit the current form. No-op unless [FeedbackFormUiState.canSend]. */
    fun send() {
        // Snapshot taken before launching, so the payload carries the form as it was when send was
        // called. Edits made while submitting are not sent and are lost when a success resets the
        // form.
        val draft = _state.value
        if (!draft.canSend) return
        viewModelScope.launch {
            _state.update { it.copy(sending = true, error = null) }
            submitFeedback(
                NewFeedback(
                    category = draft.category,
                    text = draft.text,
                    screenshots = draft.images.map(FeedbackImage::bytes),
                    includeDiagnostics = draft.includeDiagnostics,
                    includeLogs = draft.includeLogs,
                ),
            )
                .onSuccess { outcome ->
                    // Reset to a fresh default form on any success.
                    _state.value = FeedbackFormUiState()
                    // The outcome is reported through the notification sender.
                    when (outcome) {
                        is SubmitOutcome.Submitted ->
                            notifications.notify(NotificationKind.FEEDBACK_SENT, NotificationSeverity.SUCCESS, "")
                        is SubmitOutcome.Queued ->
                            notifications.notify(NotificationKind.FEEDBACK_QUEUED, NotificationSeverity.INFO, "")
                    }
                }
                .onFailure { error ->
                    _state.update { it.copy(sending = false, error = messages.feedbackFailure(error)) }
                }
        }
    }

}

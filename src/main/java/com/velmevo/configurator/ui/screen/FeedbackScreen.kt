/*
 * Builds a two-tab feedback screen where only the selected tab's content is composed. The form tab
 * reads a single FeedbackFormUiState from FeedbackViewModel and turns each user action (category,
 * text, images, technical options, send) into a view model call; the composables keep no form
 * state of their own. The view model's derived flags drive the UI: sending disables the inputs,
 * tooLong switches the field to its error, canAttachMore and canSend enable the buttons. The
 * technical section composes its two switches only while it is expanded.
 */
package com.velmevo.configurator.ui.screen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Switch
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.velmevo.configurator.R
import com.velmevo.configurator.domain.model.feedback.FeedbackCategory
import com.velmevo.configurator.domain.model.feedback.MAX_FEEDBACK_TEXT_LENGTH
import com.velmevo.configurator.vms.FeedbackFormUiState
import com.velmevo.configurator.vms.FeedbackViewModel

/**
 * Feedback view: a tab with the form for a new report, and a tab with the user's own
 * reports ([MyFeedbackSection]).
 */
@Composable
fun FeedbackScreen(padding: PaddingValues, onSignIn: () -> Unit) {
    // rememberSaveable keeps the selected tab across configuration changes and saved-state
    // restoration.
    var tab by rememberSaveable { mutableIntStateOf(TAB_NEW) }
    Column(modifier = Modifier.fillMaxSize().padding(padding)) {
        PrimaryTabRow(selectedTabIndex = tab) {
            Tab(
                selected = tab == TAB_NEW,
                onClick = { tab = TAB_NEW },
                text = { Text(stringResource(R.string.feedback_tab_new)) },
            )
            Tab(
                selected = tab == TAB_MINE,
                onClick = { tab = TAB_MINE },
                text = { Text(stringResource(R.string.feedback_tab_mine)) },
            )
        }
        // Any value other than TAB_NEW shows the user's reports.
        when (tab) {
            TAB_NEW -> FeedbackForm()
            else -> MyFeedbackSection(onSignIn)
        }
    }
}

@Composable
private fun FeedbackForm() {
    // hiltViewModel takes the model from the nearest ViewModelStoreOwner, not from this
    // composable, so the draft is still there after switching tabs and coming back.
    val vm = hiltViewModel<FeedbackViewModel>()
    val state by vm.state.collectAsStateWithLifecycle()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // One chip per enum entry, in declaration order; a chip shows as selected only when it
            // equals state.category.
            FeedbackCategory.entries.forEach { category ->
                FilterChip(
                    selected = state.category == category,
                    onClick = { vm.setCategory(category) },
                    enabled = !state.sending,
                    label = { Text(stringResource(categoryLabel(category))) },
                )
            }
        }

        // The field shows state.text only, so what the user sees is whatever setText stores back.
        OutlinedTextField(
            value = state.text,
            onValueChange = vm::setText,
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.sending,
            minLines = 5,
            placeholder = { Text(stringResource(R.string.feedback_text_hint)) },
            isError = state.tooLong,
            supportingText = {
                Text(
                    if (state.tooLong) {
                        stringResource(R.string.feedback_error_too_long)
                    } else {
                        // Outside the error case the supporting text shows the current length
                        // against MAX_FEEDBACK_TEXT_LENGTH through the counter string resource.
                        stringResource(R.string.feedback_text_counter, state.text.length, MAX_FEEDBACK_TEXT_LENGTH)
                    },
                )
            },
        )

        // Attached images, each removable on its own; the picker is offered up to the cap.
        if (state.images.isNotEmpty()) {
            // Each image is removed by its key through removeImage.
            AttachedImages(state, vm::removeImage)
        }
        // Enabled only while the view model allows another image and no send is in progress.
        OutlinedButton(
            onClick = vm::attachImage,
            enabled = state.canAttachMore && !state.sending,
            content = ComposableSingletons.attachImageButtonContent,
        )

        TechnicalOptions(
            state = state,
            onToggle = vm::toggleTechnical,
            onIncludeDiagnostics = vm::setIncludeDiagnostics,
            onIncludeLogs = vm::setIncludeLogs,
        )

        // Any error text from the view model is shown just above the send button.
        state.error?.let {
            Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
        }

        // Whether the button is enabled comes entirely from canSend; while sending, a small
        // spinner replaces the label.
        Button(
            onClick = vm::send,
            enabled = state.canSend,
            modifier = Modifier.fillMaxWidth(),
        ) {
            if (state.sending) {
                CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
            } else {
                Text(stringResource(R.string.feedback_send))
            }
        }
    }
}

/**
 * Items are built by index over one snapshot of state.images; each item's key comes from the
 * image's own key, so rows stay matched to their images when one in the middle is removed.
 */
@Composable
private fun AttachedImages(state: FeedbackFormUiState, onRemove: (String) -> Unit) {
    val images = state.images
    LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        @Suppress("UNCHECKED_CAST")
        items(
            count = images.size,
            key = AttachedImagesKey({ it.key }, images),
            contentType = AttachedImagesContentType(AttachedImagesNullContentType, images),
            itemContent = AttachedImagesItem(images, onRemove) as @Composable LazyItemScope.(Int) -> Unit,
        )
    }
}

@Composable
private fun TechnicalOptions(
    state: FeedbackFormUiState,
    onToggle: () -> Unit,
    onIncludeDiagnostics: (Boolean) -> Unit,
    onIncludeLogs: (Boolean) -> Unit,
) {
    // Tapping anywhere on the header row calls onToggle; the arrow and the switches both follow
    // state.technicalExpanded.
    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onToggle)
                .padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                stringResource(R.string.feedback_technical),
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.weight(1f),
            )
            // The arrow has no content description; the header text beside it carries the meaning.
            Icon(
                imageVector = if (state.technicalExpanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                contentDescription = null,
            )
        }
        if (state.technicalExpanded) {
            // Both switches are disabled while sending; turning diagnostics off here does not
            // change includeLogs, which stays as the view model keeps it.
            SwitchRow(
                label = stringResource(R.string.feedback_include_diagnostics),
                checked = state.includeDiagnostics,
                enabled = !state.sending,
                onCheckedChange = onIncludeDiagnostics,
            )
            Spacer(Modifier.height(4.dp))
            // Logs go only together with the diagnostics.
            SwitchRow(
                label = stringResource(R.string.feedback_attach_logs),
                checked = state.includeLogs,
                enabled = !state.sending && state.includeDiagnostics,
                onCheckedChange = onIncludeLogs,
            )
        }
    }
}

@Composable
private fun SwitchRow(
    label: String,
    checked: Boolean,
    enabled: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    // The label takes all spare width, which pushes the switch to the end of the row.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = onCheckedChange, enabled = enabled)
    }
}

/**
 * The when covers every entry with no else, so adding a category fails to compile until it gets a
 * label.
 */
private fun categoryLabel(category: FeedbackCategory): Int = when (category) {
    FeedbackCategory.BUG -> R.string.feedback_category_bug
    FeedbackCategory.IDEA -> R.string.feedback_category_idea
    FeedbackCategory.OTHER -> R.string.feedback_category_other
}

/**
 * These values are the tab indices given to PrimaryTabRow, so they must match the order in which
 * the two Tab calls appear.
 */
private const val TAB_NEW = 0
private const val TAB_MINE = 1

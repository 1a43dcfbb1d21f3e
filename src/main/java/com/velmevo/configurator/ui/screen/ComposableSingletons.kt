/*
 * Supplies fixed composable slot contents as values that screens pass into buttons, placeholders,
 * icon slots and lazy lists: labels, icons, an empty-list message and a status legend. Each lambda
 * is created once, when the object initializes. Callers therefore hand the same instance to a slot
 * on every recomposition instead of building a new lambda each time. Strings are read with
 * stringResource during composition, so they follow the current configuration. None of these
 * values holds or shares state, and none depends on call order.
 */
package com.velmevo.configurator.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.velmevo.configurator.R
import com.velmevo.configurator.domain.model.feedback.MyFeedbackStatus
import com.velmevo.configurator.ui.component.SectionMessage

// Shared, state-free composable lambdas used by the chat and feedback screens.
object ComposableSingletons {
    /**
     * The RowScope receiver matches the content slot of Material 3 buttons, so this and the other
     * RowScope values here can be passed straight in as button content.
     */
    internal val retryTextLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.chat_retry))
    }

    /**
     * The LazyItemScope receiver lets this be passed as the content of a single item in a lazy
     * list.
     */
    internal val thinkingItemLambda: @Composable LazyItemScope.() -> Unit = {
        Thinking()
    }

    internal val sendTextLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.chat_rate_send))
    }

    internal val renameCancelTextLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.chat_tab_rename_cancel))
    }

    internal val rateBadTextLambda: @Composable () -> Unit = {
        Text(stringResource(R.string.chat_rate_bad))
    }

    internal val rateNoteHintTextLambda: @Composable () -> Unit = {
        Text(stringResource(R.string.chat_rate_note_hint))
    }

    internal val signInTextLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.chat_sign_in))
    }

    internal val dismissIconLambda: @Composable () -> Unit = {
        Icon(Icons.Filled.Close, stringResource(R.string.notification_dismiss))
    }

    internal val attachIconLambda: @Composable () -> Unit = {
        Icon(Icons.Filled.Add, stringResource(R.string.chat_attach))
    }

    /**
     * Uses the same Close icon as the dismiss and attachment-remove icons, so only the content
     * description read by accessibility services tells them apart.
     */
    internal val stopIconLambda: @Composable () -> Unit = {
        Icon(Icons.Filled.Close, stringResource(R.string.chat_stop))
    }

    internal val sendIconLambda: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.Send, stringResource(R.string.chat_send))
    }

    /**
     * Shrunk to 16dp from the default 24dp icon size, unlike the other icons in this object.
     */
    internal val attachmentRemoveIconLambda: @Composable () -> Unit = {
        Icon(Icons.Filled.Close, stringResource(R.string.chat_attachment_remove), Modifier.size(16.dp))
    }

    /**
     * fillParentMaxSize is available only inside LazyItemScope. It makes this item fill the list's
     * viewport, so the message covers the whole list area when there are no feedback entries.
     */
    internal val emptyFeedbackContent: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillParentMaxSize()
        ) {
            SectionMessage(
                text = stringResource(R.string.feedback_empty),
            )
        }
    }
    internal val loadMoreButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.feedback_load_more))
    }
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.feedback_back)
        )
    }
    internal val replyPlaceholder: @Composable () -> Unit = {
        Text(text = stringResource(R.string.feedback_reply_hint))
    }
    internal val sendIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.Send,
            contentDescription = stringResource(R.string.feedback_reply_send)
        )
    }
    /**
     * The icon has no content description because the Text beside it already labels the button,
     * and the 4dp Spacer keeps the two apart.
     */
    internal val attachImageButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = null,
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(text = stringResource(R.string.feedback_attach_image))
    }
    internal val attachLogsButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.feedback_attach_logs))
    }

    // Row showing a label for every feedback status
    internal val statusLegend: @Composable () -> Unit = {
        Row(
            modifier = Modifier
                .background(MaterialTheme.colorScheme.surface)
                .padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // entries follows the enum's declaration order, so labels appear in that order. A
            // newly added status gets a label here with no change to this code.
            MyFeedbackStatus.entries.forEach { status ->
                StatusLabel(status = status)
            }
        }
    }
}

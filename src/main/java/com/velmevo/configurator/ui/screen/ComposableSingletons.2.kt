package com.velmevo.configurator.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Send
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

/**
 * Each lambda is created once when this object initializes, so every call site gets the same
 * instance instead of a new lambda on each recomposition.
 */
internal object ComposableSingletons {
    /**
     * The LazyItemScope receiver is required by fillParentMaxSize, which stretches the message
     * over the whole list viewport, so this lambda only works as a lazy list item.
     */
    val emptyFeedbackContent: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillParentMaxSize()
        ) {
            SectionMessage(
                text = stringResource(R.string.feedback_empty),
            )
        }
    }
    val loadMoreButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.feedback_load_more))
    }
    val backIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(R.string.feedback_back)
        )
    }
    val replyPlaceholder: @Composable () -> Unit = {
        Text(text = stringResource(R.string.feedback_reply_hint))
    }
    val sendIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Send,
            contentDescription = stringResource(R.string.feedback_reply_send)
        )
    }
    /**
     * The icon has no content description because the text beside it already labels the button.
     */
    val attachImageButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Add,
            contentDescription = null,
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(text = stringResource(R.string.feedback_attach_image))
    }
    val attachLogsButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.feedback_attach_logs))
    }

    // Row showing a label for every feedback status
    val statusLegend: @Composable () -> Unit = {
        Row(
            modifier = Modifier
                .background(MaterialTheme.colorScheme.surface)
                .padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Labels follow the enum's declaration order, so a new status gets its label here
            // without changing this code.
            MyFeedbackStatus.entries.forEach { status ->
                StatusLabel(status = status)
            }
        }
    }
}

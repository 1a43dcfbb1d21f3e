package com.velmevo.configurator.ui.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.velmevo.configurator.R

// Shared, state-free composable lambdas used by the chat screen.
object ComposableSingletons {
    /**
     * As object vals, each lambda is built once, so every call site reuses the same instance. The
     * RowScope receiver fits Button-style content slots.
     */
    internal val retryTextLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.chat_retry))
    }

    /**
     * The LazyItemScope receiver lets this be passed directly as a lazy list item's content.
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

    /**
     * With no receiver, this fits plain slots such as labels and placeholders.
     */
    internal val rateBadTextLambda: @Composable () -> Unit = {
        Text(stringResource(R.string.chat_rate_bad))
    }

    internal val rateNoteHintTextLambda: @Composable () -> Unit = {
        Text(stringResource(R.string.chat_rate_note_hint))
    }

    internal val signInTextLambda: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.chat_sign_in))
    }

    /**
     * Dismiss, stop and attachment removal share the Close glyph. Only the content description
     * tells them apart for accessibility.
     */
    internal val dismissIconLambda: @Composable () -> Unit = {
        Icon(Icons.Filled.Close, stringResource(R.string.notification_dismiss))
    }

    internal val attachIconLambda: @Composable () -> Unit = {
        Icon(Icons.Filled.Add, stringResource(R.string.chat_attach))
    }

    internal val stopIconLambda: @Composable () -> Unit = {
        Icon(Icons.Filled.Close, stringResource(R.string.chat_stop))
    }

    /**
     * The auto-mirrored icon flips in right-to-left layouts.
     */
    internal val sendIconLambda: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.Send, stringResource(R.string.chat_send))
    }

    internal val attachmentRemoveIconLambda: @Composable () -> Unit = {
        Icon(Icons.Filled.Close, stringResource(R.string.chat_attachment_remove), Modifier.size(16.dp))
    }
}

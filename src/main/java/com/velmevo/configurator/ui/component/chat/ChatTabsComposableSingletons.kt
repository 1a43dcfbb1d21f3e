/*
 * Holds fixed composable lambdas for the chat tab controls: three tinted icons and three text
 * labels. Each lambda looks up its text or content description from string resources only when it
 * is invoked inside a composition, so the current locale and theme apply. The icons take the
 * theme's onSurfaceVariant tint.
 */
package com.velmevo.configurator.ui.component.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.velmevo.configurator.R

internal object ChatTabsComposableSingletons {
    val newTabIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.Add, contentDescription = stringResource(R.string.chat_tab_new), modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    val allTabsIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.MoreVert, contentDescription = stringResource(R.string.chat_tab_all), modifier = Modifier.size(16.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    /**
     * The close icon is drawn at 12dp, smaller than the 16dp used by the other two icons.
     */
    val closeTabIcon: @Composable () -> Unit = @Composable {
        Icon(imageVector = Icons.Filled.Close, contentDescription = stringResource(R.string.chat_tab_close), modifier = Modifier.size(12.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    val renameText: @Composable () -> Unit = @Composable {
        Text(text = stringResource(R.string.chat_tab_rename))
    }
    /**
     * The apply and cancel labels take RowScope as receiver, so they fit slots that expect
     * row-scoped content; the rename label above does not.
     */
    val renameApplyText: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.chat_tab_rename_apply))
    }
    val renameCancelText: @Composable RowScope.() -> Unit = @Composable {
        Text(text = stringResource(R.string.chat_tab_rename_cancel))
    }
}

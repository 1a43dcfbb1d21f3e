/*
 * Shows the host notification journal from NotificationViewModel.items, ordered by journalOrder,
 * with a dismiss button on each entry and a clear-all button above the list. NotificationsScreen
 * only wires the view model to NotificationsContent, which takes a plain list and callbacks and
 * keeps no state beyond the remembered ordering. Entries are marked read only when the screen
 * leaves composition, so an entry that arrives while the journal is open still shows as unread
 * until the next visit. Dismissal goes by notification id.
 */
package com.velmevo.configurator.ui.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.velmevo.configurator.R
import com.velmevo.configurator.domain.model.shell.HostNotification
import com.velmevo.configurator.domain.model.shell.journalOrder
import com.velmevo.configurator.ui.component.severityColor
import com.velmevo.configurator.ui.component.severityIcon
import com.velmevo.configurator.ui.component.titleOf
import com.velmevo.configurator.vms.NotificationViewModel

import java.text.DateFormat
import java.util.Date

/**
 * Журнал уведомлений. При уходе с экрана все уведомления отмечаются прочитанными.
 */
@Composable
fun NotificationsScreen(padding: PaddingValues, notificationVm: NotificationViewModel) {
    // Collected only while the lifecycle is at least STARTED.
    val notifications by notificationVm.items.collectAsStateWithLifecycle()
    // Unread entries keep their mark while the journal is on screen.
    DisposableEffect(notificationVm) {
        // Runs when the screen leaves composition, and also when a different notificationVm is
        // passed, in which case the old model is marked read before the effect restarts with the
        // new one.
        onDispose { notificationVm.markAllRead() }
    }
    NotificationsContent(
        contentPadding = padding,
        notifications = notifications,
        onDismiss = notificationVm::dismiss,
        onClearAll = notificationVm::clear,
    )
}

/** Newest first; each entry can be dismissed, or all cleared at once. */
@Composable
internal fun NotificationsContent(
    contentPadding: PaddingValues,
    notifications: List<HostNotification>,
    onDismiss: (Long) -> Unit,
    onClearAll: () -> Unit,
) {
    // remember compares its key with equals, so journalOrder runs again only when a different list
    // arrives, not on every recomposition.
    val ordered = remember(notifications) { notifications.journalOrder() }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(contentPadding),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.End,
        ) {
            // Disabled when the ordered list is empty, so clear is never sent for an empty
            // journal.
            TextButton(
                onClick = onClearAll,
                enabled = ordered.isNotEmpty(),
                content = ComposableSingletonsNotificationsScreen.clearAllText,
            )
        }
        // With no entries, a centred hint fills the space below the button.
        if (ordered.isEmpty()) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(R.string.notifications_empty),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // The id is the lazy list key, so ids must be unique within the list, since
                // LazyColumn rejects a key used twice.
                items(ordered, key = { it.id }) { notification ->
                    NotificationRow(notification, onDismiss = { onDismiss(notification.id) })
                    HorizontalDivider()
                }
            }
        }
    }
}

@Composable
private fun NotificationRow(notification: HostNotification, onDismiss: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 8.dp, bottom = 8.dp, end = 4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The severity mark is a text glyph drawn in the severity's colour.
        Text(
            text = severityIcon(notification.severity),
            color = severityColor(notification.severity),
            style = MaterialTheme.typography.titleMedium,
        )
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // Unread entries have a bold title.
            Text(
                text = stringResource(titleOf(notification.kind)),
                style = MaterialTheme.typography.titleSmall,
                fontWeight = if (notification.read) FontWeight.Normal else FontWeight.Bold,
            )
            // An empty message is left out, so the row has no blank line.
            if (notification.message.isNotEmpty()) {
                Text(
                    text = notification.message,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // A zero timestamp means the time is unknown.
            if (notification.createdAtMillis > 0) {
                // The format uses the device's default locale and time zone with short date and
                // time styles.
                Text(
                    text = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                        .format(Date(notification.createdAtMillis)),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // Dismiss sits at the end of the row, after the text column has taken all spare width.
        IconButton(
            onClick = onDismiss,
            content = ComposableSingletonsNotificationsScreen.dismissIcon,
        )
    }
}

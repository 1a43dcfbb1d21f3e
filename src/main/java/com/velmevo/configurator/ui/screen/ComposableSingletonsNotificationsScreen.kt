/*
 * Holds composable lambdas as fields of one object so the notifications UI can reuse them rather
 * than build new ones on each call. It has a dismiss icon, a clear-all label, and two
 * NotificationsContent renderings with fixed data: a two-item list and an empty list. Both
 * renderings use zero padding and callbacks that do nothing.
 */
package com.velmevo.configurator.ui.screen

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.velmevo.configurator.R
import com.velmevo.configurator.domain.model.shell.HostNotification
import com.velmevo.configurator.domain.model.shell.NotificationKind
import com.velmevo.configurator.domain.model.shell.NotificationSeverity

internal object ComposableSingletonsNotificationsScreen {
  /**
   * The icon is 18 dp, and its content description comes from a string resource, so screen readers
   * announce it in the current locale.
   */
  val dismissIcon:
    @Composable
    () -> Unit = {
      Icon(Icons.Default.Close, contentDescription = stringResource(R.string.notification_dismiss),
          modifier = Modifier.size(18.dp),)
    }

  /**
   * The RowScope receiver means this can only go into a row-scoped content slot, such as a button
   * body.
   */
  val clearAllText:
    @Composable
    RowScope.() -> Unit = {
      Text(stringResource(R.string.notifications_clear_all))
    }

  /**
   * The two items cover both read states and two different severities and kinds. Their
   * createdAtMillis values differ by 60,000 ms, which is one minute.
   */
  val sampleContent:
    @Composable
    () -> Unit = {
      NotificationsContent(contentPadding = PaddingValues(0.dp), notifications = listOf(HostNotification(
        id = 1,
        severity = NotificationSeverity.SUCCESS,
        message = "6.1.24",
        kind = NotificationKind.FIRMWARE_UPLOADED,
        createdAtMillis = 1_700_000_000_000,
        read = true,
      ), HostNotification(
        id = 2,
        severity = NotificationSeverity.ERROR,
        message = "settings: TypeError: cannot read property 'map' of undefined",
        kind = NotificationKind.PLUGIN_ERROR,
        createdAtMillis = 1_700_000_060_000,
        read = false,
      ),), onDismiss = {
        }, onClearAll = {
      }, )
    }

  /**
   * An empty list drives NotificationsContent's empty case, and the no-op callbacks make dismiss
   * and clear-all taps do nothing.
   */
  val emptyContent:
    @Composable
    () -> Unit = {
      NotificationsContent(contentPadding = PaddingValues(0.dp), notifications = emptyList(), onDismiss = {
        }, onClearAll = {
      }, )
    }
}

/*
 * Supplies the visuals of a notification: a string resource id for the title, a text glyph for the
 * icon, and a theme color. Each function is a `when` expression over an enum with no else branch.
 * Adding an enum constant therefore fails to compile until every mapping handles it.
 * `severityColor` reads `MaterialTheme`, so it is `@Composable` and can be called only during
 * composition.
 */
package com.velmevo.configurator.ui.component

import androidx.annotation.StringRes
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.velmevo.configurator.R
import com.velmevo.configurator.domain.model.shell.NotificationKind
import com.velmevo.configurator.domain.model.shell.NotificationSeverity
import com.velmevo.configurator.ui.theme.statusColors

/** Заголовок уведомления по [kind]. */
@StringRes
fun titleOf(kind: NotificationKind): Int = when (kind) {
    NotificationKind.PLUGIN_ERROR -> R.string.notification_plugin_error
    NotificationKind.CONNECT_FAILED -> R.string.notification_connect_failed
    NotificationKind.RECONNECT_FAILED -> R.string.notification_reconnect_failed
    NotificationKind.FIRMWARE_UPLOADED -> R.string.notification_firmware_uploaded
    NotificationKind.FIRMWARE_UPLOAD_FAILED -> R.string.notification_firmware_upload_failed
    // The two feedback kinds take their strings from the feedback_ resources, not the
    // notification_ ones.
    NotificationKind.FEEDBACK_SENT -> R.string.feedback_sent
    NotificationKind.FEEDBACK_QUEUED -> R.string.feedback_queued
}

/** Иконка по [severity]; WARNING и ERROR используют один символ. */
fun severityIcon(severity: NotificationSeverity): String = when (severity) {
    NotificationSeverity.SUCCESS -> "✓"
    NotificationSeverity.INFO -> "ℹ"
    NotificationSeverity.WARNING,
    NotificationSeverity.ERROR -> "⚠"
}

/** Маппинг [severity] в [Color] из MaterialTheme. */
@Composable
fun severityColor(severity: NotificationSeverity): Color = when (severity) {
    // SUCCESS and WARNING come from the app's statusColors extension; INFO and ERROR come from the
    // standard Material colorScheme.
    NotificationSeverity.SUCCESS -> MaterialTheme.statusColors.success
    NotificationSeverity.INFO -> MaterialTheme.colorScheme.primary
    NotificationSeverity.WARNING -> MaterialTheme.statusColors.warning
    NotificationSeverity.ERROR -> MaterialTheme.colorScheme.error
}

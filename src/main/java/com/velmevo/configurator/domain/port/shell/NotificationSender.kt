package com.velmevo.configurator.domain.port.shell

import com.velmevo.configurator.domain.model.shell.NotificationKind
import com.velmevo.configurator.domain.model.shell.NotificationSeverity

/**
 * Отправитель уведомлений.
 */
interface NotificationSender {
    /**
     * Raises one notification with a kind, severity and message. dedupeKey defaults to null, so
     * callers that need no deduplication can leave it out.
     */
    fun notify(
        kind: NotificationKind,
        severity: NotificationSeverity,
        message: String,
        dedupeKey: String? = null,
    )
}

/*
 * Exposes the app's notifications as a StateFlow and lets callers mark them read, dismiss them by
 * numeric id or clear them.
 */
package com.velmevo.configurator.domain.port.shell

import com.velmevo.configurator.domain.model.shell.HostNotification
import kotlinx.coroutines.flow.StateFlow

/**
 * Журнал уведомлений приложения.
 */
interface NotificationJournal {
    val items: StateFlow<List<HostNotification>>

    fun markRead(id: Long)
    fun markAllRead()
    fun dismiss(id: Long)
    fun clear()
}

@file:JvmName("HostNotificationKt")

package com.velmevo.configurator.domain.model.shell

import com.velmevo.configurator.domain.models.ConnectionType

/**
 * Максимум тостов на экране одновременно.
 */
const val MAX_VISIBLE_TOASTS: Int = 4

/**
 * Стек тостов: непрочитанные, от старых к новым.
 * Показываем не больше [MAX_VISIBLE_TOASTS] последних.
 */
fun List<HostNotification>.visibleToasts(): List<HostNotification> =
    filter { !it.read }.takeLast(MAX_VISIBLE_TOASTS)

/**
 * Порядок журнала «Уведомления»: сначала свежие. Время — по [HostNotification.createdAtMillis],
 * id как стабильный tie-breaker.
 */
fun List<HostNotification>.journalOrder(): List<HostNotification> =
    sortedWith(
        compareByDescending<HostNotification> { it.createdAtMillis }.thenByDescending { it.id },
    )

/**
 * Самая свежая непрочитанная ошибка.
 */
fun List<HostNotification>.newestUnreadError(): HostNotification? =
    journalOrder().firstOrNull { !it.read && it.severity == NotificationSeverity.ERROR }

/**
 * Counts every unread notification, including ones beyond the MAX_VISIBLE_TOASTS shown as toasts.
 */
fun List<HostNotification>.unreadCount(): Int = count { !it.read }

/**
 * Gives "connect:" plus the type's string form, so equal types give equal keys.
 */
fun connectNotificationKey(type: ConnectionType): String = "connect:$type"

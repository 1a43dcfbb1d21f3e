package com.velmevo.configurator.domain.model.shell

/**
 * With the default createdAtMillis of 0, journalOrder puts this after any positive timestamp and orders
 * such entries by id.
 */
data class HostNotification(
    val id: Long,
    val severity: NotificationSeverity,
    val message: String,
    val kind: NotificationKind,
    val dedupeKey: String? = null,
    val version: Int = 0,
    /**
     * Когда событие случилось; по умолчанию 0.
     */
    val createdAtMillis: Long = 0,
    /**
     * true — уведомление прочитано; прочитанные не попадают в стек тостов
     * (см. [visibleToasts]).
     */
    val read: Boolean = false,
)

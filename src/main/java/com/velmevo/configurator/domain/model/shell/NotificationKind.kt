package com.velmevo.configurator.domain.model.shell

/**
 * Тип уведомления хоста.
 * "Прочитано" — состояние самого уведомления ([HostNotification.read]).
 */
enum class NotificationKind {
    /**
     * Severity is a separate field, so a kind does not fix its severity.
     */
    PLUGIN_ERROR,
    CONNECT_FAILED, RECONNECT_FAILED,
    FIRMWARE_UPLOADED, FIRMWARE_UPLOAD_FAILED,
    FEEDBACK_SENT, FEEDBACK_QUEUED,
}

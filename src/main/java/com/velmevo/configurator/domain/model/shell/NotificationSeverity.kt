/*
 * Severity levels for HostNotification; newestUnreadError picks out only ERROR entries.
 */
package com.velmevo.configurator.domain.model.shell

enum class NotificationSeverity { SUCCESS, INFO, WARNING, ERROR }

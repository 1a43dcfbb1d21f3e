@file:JvmName("RegisterPluginDispatcherUseCaseKt")

package com.velmevo.configurator.domain.usecase.adapter.plugin

import com.velmevo.configurator.domain.models.plugin.PluginManifest
import com.velmevo.configurator.domain.repository.adapter.plugin.eventBridge.EventBridgeRepository

/**
 * Пересечение разрешений транспорта и плагина: транспорт подходит плагину,
 * если из перечисленных в [EventBridgeRepository.requiredPermissions]
 * хотя бы одно встречается в [PluginManifest.permissions].
 *
 * Пустой набор разрешений транспорта означает, что он не предъявляет
 * требований к плагинам и подходит любому.
 */
fun EventBridgeRepository.allows(manifest: PluginManifest): Boolean =
    requiredPermissions.isEmpty() || manifest.permissions.any { it in requiredPermissions }

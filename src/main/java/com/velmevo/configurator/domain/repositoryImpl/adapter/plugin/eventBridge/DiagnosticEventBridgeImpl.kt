/*
 * Relays live diagnostic events and diagnostic status changes to plugins on "diagnostic:event" and
 * "diagnostic:status-changed". Both flows are collected in child coroutines of the scope observe
 * receives. They run side by side and stop when that scope is cancelled.
 */
package com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.eventBridge

import com.velmevo.configurator.domain.models.plugin.Permission
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.diagnostic.DiagnosticServiceRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Пробрасывает события живой диагностики ([DiagnosticServiceRepository.events]) и смену её статуса
 * ([DiagnosticServiceRepository.statusFlow]) в плагины. Каждый источник собирается в своей корутине,
 * поэтому `observe()` возвращает управление сразу.
 */
class DiagnosticEventBridgeImpl(
    private val diagnosticService: DiagnosticServiceRepository,
    private val log: LoggerRepository,
) : EventBridgeBase() {

    override val requiredPermissions: Set<Permission> = setOf(Permission.DEVICE_DIAGNOSTIC)

    override suspend fun CoroutineScope.observe() {
        launch {
            diagnosticService.events.collect { dispatch("diagnostic:event", it) }
        }
        launch {
            diagnosticService.statusFlow.collect { dispatch("diagnostic:status-changed", it) }
        }
        // This line runs right after both launches, before either collector has delivered
        // anything, so listenerCount is the count at subscription time.
        log.d(TAG, "шина диагностики подписана, слушателей $listenerCount")
    }

    private companion object {
        const val TAG = "DiagnosticEventBridge"
    }
}

/*
 * Watches app state and republishes the full command catalog to plugins on
 * "command-catalog:changed" whenever the device info or config object is replaced. observe
 * collects the state flow, filters out repeats, skips the first value, then reads a fresh catalog
 * from CommandCatalogSource on each remaining change.
 */
package com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.eventBridge

import com.velmevo.configurator.domain.models.plugin.Permission
import com.velmevo.configurator.domain.port.contract.CommandCatalogSource
import com.velmevo.configurator.domain.repository.AppStateRepository
import com.velmevo.configurator.domain.repository.LoggerRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop

/**
 * Пере-публикует каталог команд из [CommandCatalogSource] при смене `deviceInfo` **или** `config`
 * в [AppStateRepository] (сравнение по ссылке).
 *
 * `drop(1)` пропускает начальное значение при подписке.
 */
class CommandCatalogEventBridgeImpl(
    private val catalog: CommandCatalogSource,
    private val appState: AppStateRepository,
    private val log: LoggerRepository,
) : EventBridgeBase() {

    override val requiredPermissions: Set<Permission> = setOf(Permission.DEVICE_READ)

    override suspend fun CoroutineScope.observe() {
        // Two states count as the same only when both deviceInfo and config are the very same
        // instances, so a new state that differs in other fields emits nothing, while a new config
        // object with identical contents still triggers a republish.
        appState.state
            .distinctUntilChanged { old, new ->
                old.deviceInfo === new.deviceInfo && old.config === new.config
            }
            .drop(1)
            .collect {
                log.d(TAG, "справочник команд обновлён, слушателей $listenerCount")
                // The catalog is read at dispatch time, not taken from the collected state, so
                // plugins get whatever the source returns after the change.
                dispatch("command-catalog:changed", catalog.catalog())
            }
    }

    private companion object {
        const val TAG = "CommandCatalogEventBridge"
    }
}

package com.velmevo.configurator.domain.repository.adapter.plugin.eventBridge

import com.velmevo.configurator.domain.models.plugin.Permission
import com.velmevo.configurator.domain.repository.adapter.bridge.EventBridgeDispatcherRepository
import kotlinx.coroutines.CoroutineScope

/**
 * An implementation that does not override requiredPermissions requires none. Listeners are
 * started in a CoroutineScope that the caller supplies. Dispatchers are added and removed through
 * registerDispatcher and unregisterDispatcher.
 */
interface EventBridgeRepository {

    /**
     * Требуемые разрешения для запуска событий от слушателей.
     */
    val requiredPermissions: Set<Permission> get() = emptySet()

    /**
     * Происходит запуск слушателей.
     */
    fun start(scope: CoroutineScope)

    /**
     * Происходит остановка прослушки событий
     */
    fun stop()

    /**
     * Происходит регистрация с целью получить события от слушателя.
     */
    fun registerDispatcher(dispatcher: EventBridgeDispatcherRepository)

    /**
     * Происходит удаление регистрации слушателя.
     */
    fun unregisterDispatcher(dispatcher: EventBridgeDispatcherRepository)
}

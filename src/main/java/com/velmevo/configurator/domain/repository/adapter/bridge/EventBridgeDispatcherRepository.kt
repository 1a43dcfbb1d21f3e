package com.velmevo.configurator.domain.repository.adapter.bridge

/**
 * Интерфейс для получения и обработки событий [com.velmevo.configurator.domain.repository.adapter.plugin.eventBridge.EventBridgeRepository]
 */
interface EventBridgeDispatcherRepository {
    fun emit(channel: String, data: Any?)
    /**
     * emitAll sends several arguments on one channel, while emit sends a single value that may be
     * null.
     */
    fun emitAll(channel: String, args: List<Any?>)

    fun dispose()
}

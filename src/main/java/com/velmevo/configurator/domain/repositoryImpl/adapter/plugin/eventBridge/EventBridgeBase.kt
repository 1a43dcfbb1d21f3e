/*
 * Keeps a list of dispatchers that subclasses send events to, and runs at most one observe
 * coroutine per start call. Every access to the list locks on the list itself. Dispatch copies the
 * list before emitting, so dispatchers are called outside the lock. Start cancels the earlier job
 * before launching observe in the given scope, and stop cancels it and clears it.
 */
package com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.eventBridge

import com.velmevo.configurator.domain.repository.adapter.bridge.EventBridgeDispatcherRepository
import com.velmevo.configurator.domain.repository.adapter.plugin.eventBridge.EventBridgeRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class EventBridgeBase : EventBridgeRepository{

    private var job: Job? = null
    /**
     * Add does not check for duplicates, so a dispatcher registered twice receives each event
     * twice, and remove drops only one of those entries.
     */
    private val dispatchers = mutableListOf<EventBridgeDispatcherRepository>()

    final override fun registerDispatcher(dispatcher: EventBridgeDispatcherRepository) {
        synchronized(dispatchers) {
            dispatchers.add(dispatcher)
        }
    }

    final override fun unregisterDispatcher(dispatcher: EventBridgeDispatcherRepository) {
        synchronized(dispatchers) {
            dispatchers.remove(dispatcher)
        }
    }

    protected val listenerCount: Int
        get() = synchronized(dispatchers) { dispatchers.size }

    protected fun dispatch(channel: String, data: Any?) {
        // The copy lets a dispatcher register or unregister from inside emit without changing the
        // list being iterated, and such changes apply from the next dispatch.
        val snapshot = synchronized(dispatchers) { dispatchers.toList() }
        snapshot.forEach { it.emit(channel, data) }
    }

    final override fun start(scope: CoroutineScope) {
        // Without this cancel, a repeated start would leave the earlier observe running as a
        // second source of events.
        job?.cancel()
        job = scope.launch { observe() }
    }

    final override fun stop() {
        job?.cancel()
        job = null
    }

    /** Подписка на доменный источник событий. Переопределяется наследниками. */
    protected open suspend fun CoroutineScope.observe() = Unit
}

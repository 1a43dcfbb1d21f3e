package com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.eventBridge

import com.velmevo.configurator.domain.port.auth.AuthSession
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.usecase.contract.handler.toContractShape
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.drop

/**
 * Пробрасывает смену состояния авторизации ([AuthSession.state]) в плагины.
 *
 * `drop(1)` пропускает текущее значение, которое поток отдаёт сразу при подписке. Маппинг — в [toContractShape].
 */
class AuthEventBridgeImpl(
    private val session: AuthSession,
    private val log: LoggerRepository,
) : EventBridgeBase() {

    /**
     * Without skipping, every start of observation would send plugins a state change that never
     * happened.
     */
    override suspend fun CoroutineScope.observe() {
        session.state
            .drop(1)
            .collect { state ->
                log.d(TAG, "состояние авторизации изменилось, слушателей $listenerCount")
                // Every later state goes out as its contract shape, and the listener count is
                // logged before delivery.
                dispatch("auth:on-state-change", state.toContractShape())
            }
    }

    private companion object {
        const val TAG = "AuthEventBridge"
    }
}

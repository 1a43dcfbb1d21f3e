package com.velmevo.configurator.domain.repositoryImpl.auth

import com.velmevo.configurator.domain.model.auth.AuthState
import com.velmevo.configurator.domain.model.auth.AuthTokens
import com.velmevo.configurator.domain.port.auth.AuthSession
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Реализация [AuthSession]: хранит текущие токены и транслирует состояние
 * сессии.
 *
 * [current] — `@Volatile`-снимок для чтения через [tokens]; [_state] —
 * `StateFlow` для наблюдателей. Оба обновляются в [update].
 */
class AuthSessionImpl : AuthSession {

    @Volatile
    private var current: AuthTokens? = null

    private val _state = MutableStateFlow<AuthState>(AuthState.Unauthenticated)

    override val state: StateFlow<AuthState> = _state.asStateFlow()

    override fun tokens(): AuthTokens? = current

    /**
     * Tokens are written before the state is published, so a collector woken by the new state
     * already gets the matching tokens from tokens().
     */
    override fun update(state: AuthState, tokens: AuthTokens?) {
        current = tokens
        _state.value = state
    }
}

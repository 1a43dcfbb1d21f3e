package com.velmevo.configurator.domain.port.auth

import com.velmevo.configurator.domain.model.auth.AuthState
import com.velmevo.configurator.domain.model.auth.AuthTokens
import kotlinx.coroutines.flow.StateFlow

/** Реактивный источник текущего состояния аутентификации и пары токенов. */
interface AuthSession {
    /**
     * StateFlow always holds a value and skips updates equal to the current one.
     */
    val state: StateFlow<AuthState>

    /**
     * Nullable: there may be no token pair.
     */
    fun tokens(): AuthTokens?
    fun update(state: AuthState, tokens: AuthTokens?)
}

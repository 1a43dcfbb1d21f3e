/*
 * Suspending port that saves, loads and clears an AuthTokens pair.
 */
package com.velmevo.configurator.domain.port.auth

import com.velmevo.configurator.domain.model.auth.AuthTokens

/**
 * Хранилище пары токенов access+refresh.
 */
interface TokenStorage {
    /**
     * May yield null.
     */
    suspend fun load(): AuthTokens?
    suspend fun save(tokens: AuthTokens)
    suspend fun clear()
}

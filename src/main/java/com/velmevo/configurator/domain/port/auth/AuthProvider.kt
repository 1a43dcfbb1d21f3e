package com.velmevo.configurator.domain.port.auth

import com.velmevo.configurator.domain.model.auth.AuthTokens

/**
 * Поставщик аутентификации: логин, refresh, logout.
 */
interface AuthProvider {
    /** Вход, выдаёт пару токенов. */
    suspend fun login(username: String, password: String): Result<AuthTokens>

    /** Обмен рефреш-токена на новую пару. */
    suspend fun refresh(refreshToken: String): Result<AuthTokens>

    /** Выход по рефреш-токену. */
    suspend fun logout(refreshToken: String): Result<Unit>
}

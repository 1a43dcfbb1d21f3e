/*
 * Signs out by clearing stored tokens and resetting the session to Unauthenticated before asking
 * the server to revoke the refresh token. The local reset therefore happens even with no refresh
 * token or a failing server call. A server failure is only logged and returned.
 */
package com.velmevo.configurator.domain.usecase.auth

import com.velmevo.configurator.domain.model.auth.AuthState
import com.velmevo.configurator.domain.port.auth.AuthProvider
import com.velmevo.configurator.domain.port.auth.AuthSession
import com.velmevo.configurator.domain.port.auth.TokenStorage
import com.velmevo.configurator.domain.repository.LoggerRepository

import javax.inject.Inject

/**
 * Выход: локальная сессия сбрасывается всегда, ещё до обращения к серверу.
 * Серверный отзыв refresh-токена — best-effort: ошибка логируется и возвращается.
 */
class SignOut @Inject constructor(
    private val provider: AuthProvider,
    private val storage: TokenStorage,
    private val session: AuthSession,
    private val log: LoggerRepository,
) {
    suspend operator fun invoke(): Result<Unit> {
        // The refresh token is read before the session update below passes null tokens.
        val refresh = session.tokens()?.refreshToken

        storage.clear()
        session.update(AuthState.Unauthenticated, null)

        // With no session tokens there is nothing to revoke, so sign-out succeeds locally.
        if (refresh == null) return Result.success(Unit)

        // onFailure returns the same Result, so the caller still receives the logged failure.
        return provider.logout(refresh).onFailure { e ->
            log.w(TAG, "токен не отозван на сервере: ${e.message}")
        }
    }

    private companion object {
        const val TAG = "SignOut"
    }
}

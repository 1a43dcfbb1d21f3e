/*
 * Supplies a current access token to callers, refreshing it through the auth provider when it is
 * within five minutes of expiry or when forced. The public invoke checks the shared session, then
 * does all token reading, refreshing and local sign-out under one mutex so concurrent calls cannot
 * race each other. A refresh that fails as unreachable leaves storage and session intact; any
 * other refresh failure, or an expired refresh token, clears both. New tokens are saved to storage
 * before the session is updated.
 */
package com.velmevo.configurator.domain.usecase.auth

import com.velmevo.configurator.domain.model.auth.AuthState
import com.velmevo.configurator.domain.model.auth.AuthTokens
import com.velmevo.configurator.domain.model.auth.AuthUnreachableException
import com.velmevo.configurator.domain.model.auth.NotAuthenticatedException
import com.velmevo.configurator.domain.port.auth.AuthProvider
import com.velmevo.configurator.domain.port.auth.AuthSession
import com.velmevo.configurator.domain.port.auth.TokenStorage
import com.velmevo.configurator.domain.repository.LoggerRepository

import javax.inject.Inject

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Use case: возвращает валидный access-токен, при необходимости обновляя его.
 *
 * Если сервер авторизации недоступен, ошибка возвращается как [AuthUnreachableException]
 * и сессия НЕ сбрасывается.
 */
class GetAccessToken @Inject constructor(
    private val provider: AuthProvider,
    private val parseToken: ParseAuthToken,
    private val storage: TokenStorage,
    private val session: AuthSession,
    private val now: TimeSource,
    private val log: LoggerRepository,
) {
    // Обновление токена и обнаружение истечения сессии не должны выполняться параллельно.
    private val mutex = Mutex()

    suspend operator fun invoke(force: Boolean = false): Result<String> {
        if (session.state.value !is AuthState.Authenticated) {
            return Result.failure(NotAuthenticatedException())
        }
        // Tokens are read again inside the lock, so a non-forced caller that waited sees tokens
        // another caller already refreshed and returns them without refreshing again.
        mutex.withLock {
            val tokens = session.tokens() ?: return Result.failure(NotAuthenticatedException())
            if (!force && !needsRefresh(tokens)) return Result.success(tokens.accessToken)

            // The check is inclusive: a refresh expiry equal to the current time still counts as
            // valid.
            val stillValid = now.millis() <= tokens.refreshExpiresAt
            if (!stillValid) {
                log.i(TAG, "сессия истекла")
                signOutLocally()
                return Result.failure(NotAuthenticatedException())
            }
            return refresh(tokens)
        }
    }

    private suspend fun refresh(tokens: AuthTokens): Result<String> {
        val result = provider.refresh(tokens.refreshToken)
        result.onFailure { error ->
            if (error is AuthUnreachableException) {
                // Нет связи: сессию не трогаем.
                log.i(TAG, "обновление отложено, связи нет: ${error.message}")
                return Result.failure(error)
            }
            // Прочие ошибки — сессия сбрасывается локально.
            log.w(TAG, "обновление токена не удалось: ${error.message}")
            signOutLocally()
            return Result.failure(error)
        }

        // Only successes reach this point, because every failure branch above returns from
        // refresh.
        val newTokens = result.getOrThrow()
        val user = parseToken(newTokens.accessToken)
        storage.save(newTokens)
        // If the new access token yields no user, the previous state is kept but the tokens are
        // still replaced.
        session.update(
            state = if (user != null) AuthState.Authenticated(user) else session.state.value,
            tokens = newTokens,
        )
        return Result.success(newTokens.accessToken)
    }

    private suspend fun signOutLocally() {
        storage.clear()
        session.update(state = AuthState.Unauthenticated, tokens = null)
    }

    /**
     * Example: with expiresAt 1,000,000 ms and a buffer of 300,000 ms, a refresh is due once the
     * time exceeds 700,000.
     */
    private fun needsRefresh(tokens: AuthTokens): Boolean =
        now.millis() > tokens.expiresAt - REFRESH_BUFFER_MS

    private companion object {
        const val REFRESH_BUFFER_MS = 5 * 60 * 1_000L
        const val TAG = "GetAccessToken"
    }
}

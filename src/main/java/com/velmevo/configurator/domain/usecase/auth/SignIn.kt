/*
 * Signs a user in with a username and password and moves the shared session from Authenticating to
 * either Error or Authenticated. The credentials go to the provider, and the returned access token
 * is parsed into a user. Only when that succeeds are the tokens saved and attached to the session.
 * A failed login or an unreadable token is logged, set as the session error and returned as a
 * failed Result.
 */
package com.velmevo.configurator.domain.usecase.auth

import com.velmevo.configurator.domain.model.auth.AuthState
import com.velmevo.configurator.domain.model.auth.AuthenticationException
import com.velmevo.configurator.domain.port.auth.AuthProvider
import com.velmevo.configurator.domain.port.auth.AuthSession
import com.velmevo.configurator.domain.port.auth.TokenStorage
import com.velmevo.configurator.domain.repository.LoggerRepository

import javax.inject.Inject

/** Вход по логину и паролю: токены → пользователь из access-токена → сохранение токенов и обновление сессии. */
class SignIn @Inject constructor(
    private val provider: AuthProvider,
    private val parseToken: ParseAuthToken,
    private val storage: TokenStorage,
    private val session: AuthSession,
    private val log: LoggerRepository,
) {
    suspend operator fun invoke(username: String, password: String): Result<Unit> {
        // Authenticating is published with no tokens before the provider is called, so observers
        // see the attempt begin.
        session.update(AuthState.Authenticating, null)
        // On failure, the return inside getOrElse exits invoke itself, so nothing is stored.
        val tokens = provider.login(username, password).getOrElse { e ->
            log.w(TAG, "вход не выполнен: ${e.message}")
            session.update(AuthState.Error(e.message.orEmpty()), null)
            return Result.failure(e)
        }

        val user = parseToken(tokens.accessToken)
        // A null user means the access token could not be read. The tokens are then neither saved
        // nor put into the session.
        if (user == null) {
            val e = AuthenticationException("Сервер вернул нечитаемый токен")
            log.e(TAG, e.message.orEmpty())
            session.update(AuthState.Error(e.message.orEmpty()), null)
            return Result.failure(e)
        }

        // Saving comes first, so the tokens are already persisted by the time Authenticated is
        // published.
        storage.save(tokens)
        session.update(AuthState.Authenticated(user), tokens)
        log.i(TAG, "вход выполнен: ${user.username}")
        return Result.success(Unit)
    }

    private companion object {
        const val TAG = "SignIn"
    }
}

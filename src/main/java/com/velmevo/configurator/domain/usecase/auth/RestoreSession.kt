package com.velmevo.configurator.domain.usecase.auth

import com.velmevo.configurator.domain.model.auth.AuthState
import com.velmevo.configurator.domain.model.auth.AuthUnreachableException
import com.velmevo.configurator.domain.port.auth.AuthProvider
import com.velmevo.configurator.domain.port.auth.AuthSession
import com.velmevo.configurator.domain.port.auth.TokenStorage
import com.velmevo.configurator.domain.repository.LoggerRepository
import javax.inject.Inject

/**
 * Восстановление сессии на старте приложения (тихий refresh).
 *
 * Поток:
 * 1. нет сохранённого токена → ничего не делаем;
 * 2. refresh протух по refreshExpiresAt → чистим сохранённое (это не
 *    ошибка, а ожидаемый исход — логируем `i`, не `w`);
 * 3. refresh_token обменивается на новую пару через [AuthProvider.refresh] →
 *    claims парсятся ([ParseAuthToken]) → новые токены сохраняются →
 *    [AuthState.Authenticated];
 * 4. [AuthUnreachableException] (нет связи) → транзиентно: токены НЕ чистим;
 * 5. иной отказ refresh → чистим сохранённое;
 * 6. нечитаемый access_token → чистим сохранённое.
 *
 * Kotlin-логика — код/идентификаторы по-английски; пользовательские сообщения/
 * KDoc/комментарии — по-русски.
 */
class RestoreSession @Inject constructor(
    private val provider: AuthProvider,
    private val parseToken: ParseAuthToken,
    private val storage: TokenStorage,
    private val session: AuthSession,
    private val now: TimeSource,
    private val log: LoggerRepository,
) {
    /** Восстанавливает или очищает сохранённую сессию. */
    suspend operator fun invoke() {
        val saved = storage.load() ?: return // сохранённой сессии нет
        // The comparison is strict: at exactly refreshExpiresAt the refresh is still attempted.
        if (now.millis() > saved.refreshExpiresAt) {
            log.i(TAG, "сохранённая сессия истекла")
            storage.clear()
            return
        }
        // The returns inside getOrElse leave invoke itself, not just the lambda.
        val refreshed = provider.refresh(saved.refreshToken).getOrElse { e ->
            if (e is AuthUnreachableException) {
                // Транзиентный сбой связи — токены не трогаем.
                log.i(TAG, "восстановление отложено, связи нет")
                // Saved tokens stay, so the next start can retry the refresh.
                return
            }
            log.i(TAG, "сессия не восстановлена: ${e.message}")
            storage.clear()
            return
        }
        // Parsing comes before saving, so an unreadable token is never persisted and the old pair
        // is cleared.
        val user = parseToken(refreshed.accessToken)
        if (user == null) {
            log.w(TAG, "нечитаемый токен при восстановлении")
            storage.clear()
            return
        }
        // The pair is stored before Authenticated is published, so anything reacting to that state
        // finds the new pair already persisted.
        storage.save(refreshed)
        session.update(AuthState.Authenticated(user), refreshed)
        log.i(TAG, "сессия восстановлена: ${user.username}")
    }

    private companion object {
        const val TAG = "RestoreSession"
    }
}

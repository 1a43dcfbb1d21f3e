package com.velmevo.configurator.domain.usecase.auth

import com.velmevo.configurator.domain.model.auth.AuthState
import com.velmevo.configurator.domain.port.auth.AuthSession
import com.velmevo.configurator.domain.repository.LoggerRepository
import javax.inject.Inject
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Поддержание сессии живой — фоновое продление токена в живом процессе.
 *
 * Дополняет [RestoreSession]: проактивно продлевает `access_token`
 * до его истечения.
 *
 * Алгоритм:
 * 1. Наблюдает [AuthSession] ([start]); при [AuthState.Authenticated] запускает цикл.
 * 2. Цикл [keepAlive]: читает `expiresAt` из [AuthSession.tokens], ждёт до
 *    момента `expiresAt - REFRESH_BEFORE_EXPIRY_MS`, затем зовёт
 *    [GetAccessToken] и повторяет.
 * 3. При ошибке обновления — не падает: ждёт [RETRY_DELAY_MS] и пробует снова.
 *
 * Kotlin-логика — код/идентификаторы по-английски; пользовательские/
 * диагностические тексты и KDoc — по-русски.
 */
class KeepSessionAlive @Inject constructor(
    private val session: AuthSession,
    private val getAccessToken: GetAccessToken,
    private val now: TimeSource,
    private val log: LoggerRepository,
) {
    /** Запускает в [scope] наблюдение за сессией; цикл работает, пока она Authenticated. */
    fun start(scope: CoroutineScope): Job = scope.launch {
        // collectLatest cancels the running keepAlive when a new state arrives; a plain collect
        // would stay stuck in the endless loop and never see a logout.
        session.state.collectLatest { state ->
            if (state is AuthState.Authenticated) keepAlive()
        }
    }

    /**
     * Вызывается при появлении [AuthState.Authenticated]. Цикл прерывается
     * вместе с [collectLatest], когда приходит новое состояние сессии —
     * отмена корутины прервёт `delay` сразу.
     */
    internal suspend fun keepAlive() {
        while (coroutineContext.isActive) {
            // Tokens are re-read on every pass, so a successful refresh moves the next wake-up to
            // the new expiry.
            val tokens = session.tokens() ?: return // сессии уже нет — выходим
            val refreshAt = tokens.expiresAt - REFRESH_BEFORE_EXPIRY_MS
            // Example: expiry 15 min away gives a 9 min wait; 30 min away is capped at 10 min and
            // then recomputed; an already passed refresh point gives 30 s.
            val waitMs = (refreshAt - now.millis()).coerceIn(MIN_SLEEP_MS, MAX_SLEEP_MS)
            delay(waitMs)
            val result = getAccessToken()
            if (result.isFailure) {
                log.i(TAG, "обновление не удалось, повтор через $RETRY_DELAY_MS мс")
                // A failed attempt is followed by this pause plus at least the 30 s minimum sleep,
                // so retries come about once a minute.
                delay(RETRY_DELAY_MS)
            }
        }
    }

    private companion object {
        const val TAG = "KeepSessionAlive"

        /** Обновляем за 6 минут до истечения access_token. */
        const val REFRESH_BEFORE_EXPIRY_MS = 6 * 60_000L

        /** Нижняя граница сна: не спим меньше 30 с, даже если срок близок. */
        const val MIN_SLEEP_MS = 30_000L

        /** Верхняя граница сна: раз в 10 мин всё равно просыпаемся. */
        const val MAX_SLEEP_MS = 10 * 60_000L

        /** Пауза после неудачного обновления перед повторной попыткой. */
        const val RETRY_DELAY_MS = 30_000L
    }
}

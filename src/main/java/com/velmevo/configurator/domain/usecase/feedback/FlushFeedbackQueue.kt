/*
 * Delivers queued feedback to the server in passes. Each pass drops entries past their TTL or
 * retry cap, skips entries that are not yet due or have no matching session, and submits the rest.
 * Each submitted entry is then removed, kept or rescheduled depending on the result. The backoff
 * schedule is stored back into the queue entries. The loop from start sleeps until the earliest
 * nextAttemptAt, clamped to a window.
 */
package com.velmevo.configurator.domain.usecase.feedback

import com.velmevo.configurator.domain.model.auth.AuthState
import com.velmevo.configurator.domain.model.feedback.QueuedFeedback
import com.velmevo.configurator.domain.model.feedback.isUnauthorized
import com.velmevo.configurator.domain.port.auth.AuthSession
import com.velmevo.configurator.domain.port.feedback.FeedbackApi
import com.velmevo.configurator.domain.port.feedback.FeedbackQueue
import com.velmevo.configurator.domain.port.feedback.SubmitAuth
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.usecase.auth.TimeSource
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Доставляет очередь отзывов на сервер. Экспоненциальный backoff `2^n · BASE_BACKOFF_MS` с
 * потолком, TTL.
 */
@Singleton
class FlushFeedbackQueue @Inject constructor(
    private val api: FeedbackApi,
    private val queue: FeedbackQueue,
    private val session: AuthSession,
    private val now: TimeSource,
    private val log: LoggerRepository,
) {
    /**
     * Makes every pass run under this lock, so passes started by the background loop and by a
     * direct invoke call never interleave.
     */
    private val mutex = Mutex()

    /**
     * Фоновый разбор очереди. Спит до момента, когда ближайшая postpone сама станет
     * пригодной к повтору, и сразу идёт доставлять; пустую очередь проверяет раз в
     * [IDLE_INTERVAL_MS].
     */
    fun start(scope: CoroutineScope): Job = scope.launch {
        while (isActive) {
            invoke()
            delay(sleepUntilNextAttempt())
        }
    }

    /** Не меньше [MIN_WAKE_MS], даже если первый `nextAttemptAt` уже просрочен. */
    private suspend fun sleepUntilNextAttempt(): Long {
        val queued = queue.all()
        if (queued.isEmpty()) return IDLE_INTERVAL_MS
        val earliest = queued.minOf { it.nextAttemptAt }
        // For example, an entry due in 5 s gives a 30 s sleep, an overdue entry also gives the 30
        // s floor, and an entry due in 2 h is cut to 15 min.
        return (earliest - now.millis()).coerceIn(MIN_WAKE_MS, IDLE_INTERVAL_MS)
    }

    /** @return сколько записей успешно ушло в этом прогоне. */
    suspend operator fun invoke(): Int = mutex.withLock {
        var delivered = 0
        for (item in queue.all()) {
            // The TTL check comes before the due-time and session checks, so an old entry is
            // removed even while its owner is signed out.
            if (item.isExpired()) {
                log.i(TAG, "отзыв ${item.entry.id} просрочен и удалён из очереди")
                queue.remove(item.entry.id)
                continue
            }
            if (now.millis() < item.nextAttemptAt) continue

            // A null auth skips the entry before the retry cap is checked, so it stays queued
            // until a matching session appears or the TTL expires.
            val authHeader = authFor(item) ?: continue

            if (item.retryCount >= MAX_RETRIES) {
                // Дошли до потолка попыток.
                log.w(TAG, "отзыв ${item.entry.id} выбыл после $MAX_RETRIES попыток")
                queue.remove(item.entry.id)
                continue
            }

            val result = api.submit(item.entry, authHeader)
            when {
                result.isSuccess -> {
                    queue.remove(item.entry.id); delivered++
                }
                // retryCount and nextAttemptAt are left unchanged here, so the entry is retried on
                // the next pass without any backoff.
                result.isUnauthorized() ->
                    // Остаётся в очереди, следующий invoke() перечитает свежий снапшот.
                    log.i(TAG, "отзыв ${item.entry.id} ждёт свежего токена")
                else -> queue.update(item.withBackoff())
            }
        }
        delivered
    }

    /** null — авторизованный отзыв без живой сессии. Повод оставить в очереди. */
    private fun authFor(item: QueuedFeedback): SubmitAuth? = when {
        item.ownerSub == null -> SubmitAuth.Anonymous
        // An owned entry is sent only with an access token taken while the signed-in sub matches
        // its ownerSub. A missing token also yields null.
        session.state.value is AuthState.Authenticated &&
            (session.state.value as AuthState.Authenticated).user.sub == item.ownerSub ->
            session.tokens()?.accessToken?.let { SubmitAuth.Snapshot(it, item.ownerSub) }
        else -> null
    }

    private fun QueuedFeedback.isExpired(): Boolean = now.millis() - queuedAt > TTL_MS

    private fun QueuedFeedback.withBackoff(): QueuedFeedback {
        val nextRetry = retryCount + 1
        // For example, retryCount 0 gives 1000 shl 1 = 2 s, and retryCount 8 gives 1000 shl 9 =
        // 512 s, which is capped to 300 s.
        val delayMs = minOf(BASE_BACKOFF_MS shl nextRetry, MAX_BACKOFF_MS)
        return copy(retryCount = nextRetry, nextAttemptAt = now.millis() + delayMs)
    }

    private companion object {
        /**
         * This is 30 days in milliseconds. isExpired uses a strict > against the time elapsed
         * since queuedAt.
         */
        const val TTL_MS = 30L * 24 * 60 * 60 * 1000
        const val MAX_RETRIES = 10
        const val BASE_BACKOFF_MS = 1_000L
        const val MAX_BACKOFF_MS = 5L * 60 * 1000
        const val IDLE_INTERVAL_MS = 15L * 60 * 1000
        const val MIN_WAKE_MS = 30L * 1000
        const val TAG = "FlushFeedbackQueue"
    }
}

/*
 * Watches link-loss events and, for a lost BLE connection, runs one recovery episode at a time,
 * retrying for up to 90 seconds with a 3-second pause before each attempt. Events pass from start
 * through begin under a mutex, and begin launches the episode. Inside it, recover bounds retry
 * with the timeout, retry loops over tryOnce, and tryOnce calls the shared attempt and disconnects
 * after a failure. Saved connection epochs are compared with the repository's current one, so an
 * outside change to the connection ends recovery as superseded.
 */
package com.velmevo.configurator.domain.usecase.connection

import com.velmevo.configurator.domain.model.connection.ConnectionRequest
import com.velmevo.configurator.domain.model.device.devicePasswordKey
import com.velmevo.configurator.domain.model.shell.NotificationKind
import com.velmevo.configurator.domain.model.shell.NotificationSeverity
import com.velmevo.configurator.domain.model.shell.connectNotificationKey
import com.velmevo.configurator.domain.models.ConnectionState
import com.velmevo.configurator.domain.models.transport.LinkLoss
import com.velmevo.configurator.domain.port.shell.NotificationSender
import com.velmevo.configurator.domain.repository.DevicePasswordStorage
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.connection.ConnectionManagerRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Автоматически восстанавливает BLE-связь после её обрыва. Переподключение идёт через общий
 * [ReconnectAttempt]; если связь не вернулась, пользователь получает уведомление.
 */
@Singleton
class ReconnectAfterLinkLoss @Inject constructor(
    private val connection: ConnectionManagerRepository,
    private val attempt: ReconnectAttempt,
    private val disconnect: DisconnectDeviceUseCase,
    private val passwords: DevicePasswordStorage,
    private val notifications: NotificationSender,
    private val log: LoggerRepository
) {
    /** Запрос, по которому сейчас восстанавливается связь. null — восстановления нет. */
    private val _state = MutableStateFlow<ConnectionRequest?>(null)
    /**
     * Non-null from begin until the episode's finally block or stop clears it.
     */
    val state: StateFlow<ConnectionRequest?> = _state.asStateFlow()

    /** Одно возобновление связи за раз; обрывы, прилетевшие во время него, не перепланируются. */
    private var episode: Job? = null
    /**
     * Serialises begin and stop, so checking and replacing episode cannot interleave with its
     * cancellation.
     */
    private val lock = Mutex()

    /** Подписывается на обрывы связи. */
    fun start(scope: CoroutineScope): Job =
        scope.launch {
            // begin only launches and returns, so a running episode does not hold up the
            // collector.
            connection.observeLinkLoss().collect { event ->
                lock.withLock { begin(scope, event) }
            }
        }

    /** Отменяет текущее восстановление и сбрасывает состояние. */
    suspend fun stop() = lock.withLock {
        // Waits for the episode's finally block, so its compareAndSet has run before state is
        // reset here.
        episode?.cancelAndJoin()
        episode = null
        _state.value = null
    }

    private fun begin(scope: CoroutineScope, event: LinkLoss) {
        val request = event.request as? ConnectionRequest.Ble ?: return
        if (episode?.isActive == true) return
        // Эпоха уже сменилась — обрыв устарел, восстанавливать нечего.
        if (event.epoch != connection.connectionEpoch) {
            log.i(TAG, "обрыв устарел: связью уже распорядились")
            return
        }
        log.i(TAG, "связь потеряна — переподключаемся к ${request.address}")
        // Set before launching so observers see the request at once.
        _state.value = request
        episode = scope.launch {
            try {
                // The first round uses the epoch carried by the event; later rounds use the epoch
                // current after the reconnect that dropped.
                var outcome = recover(request, event.epoch)
                // Переподключились, но связь сразу упала — пробуем снова.
                while (outcome == Outcome.RECOVERED && !linkAlive()) {
                    log.i(TAG, "связь упала сразу после возврата — переподключаемся снова")
                    outcome = recover(request, connection.connectionEpoch)
                }
            } finally {
                // Сбрасываем состояние, только если оно всё ещё наше.
                _state.compareAndSet(request, null)
            }
        }
    }

    /**
     * Reads the current value without suspending; any state other than CONNECTED counts as not
     * alive.
     */
    private fun linkAlive(): Boolean =
        connection.observeConnectionState().value == ConnectionState.CONNECTED

    private suspend fun recover(request: ConnectionRequest.Ble, lostAt: Long): Outcome {
        // A timeout cancels retry mid-attempt and yields TIMED_OUT; tryOnce's catch may still
        // disconnect, since it does so in NonCancellable.
        val outcome = withTimeoutOrNull(WINDOW_MS) { retry(request, lostAt) } ?: Outcome.TIMED_OUT
        log.i(TAG, "переподключение: $outcome")
        // RECOVERED and SUPERSEDED end silently; the notification shows the name or, if it is
        // null, the address.
        if (outcome == Outcome.TIMED_OUT || outcome == Outcome.PIN_MISSING) {
            // Сообщаем пользователю о неудаче.
            notifications.notify(
                NotificationKind.RECONNECT_FAILED,
                NotificationSeverity.ERROR,
                request.name ?: request.address,
                connectNotificationKey(request.type)
            )
        }
        return outcome
    }

    private suspend fun retry(request: ConnectionRequest.Ble, lostAt: Long): Outcome {
        var epoch = lostAt
        // The pause also precedes the first attempt, so nothing is tried until 3 seconds after the
        // loss.
        delay(PAUSE_MS)
        while (true) {
            // An epoch change during the pause means the connection was changed outside this loop,
            // so recovery stops.
            if (connection.connectionEpoch != epoch) return Outcome.SUPERSEDED
            // Set only if attempt invokes the provider and it yields null, which includes a
            // request with no password key.
            var pinMissing = false
            val connected = tryOnce(request) {
                val pin = devicePasswordKey(request)?.let { key -> passwords.get(key) }
                if (pin == null) pinMissing = true
                pin
            } ?: return Outcome.SUPERSEDED
            // Refreshed after the attempt, so the next check only detects changes made after it.
            epoch = connection.connectionEpoch
            if (connected) return Outcome.RECOVERED
            // A failed attempt with a missing PIN ends the loop at once instead of retrying until
            // the window closes.
            if (pinMissing) return Outcome.PIN_MISSING
            delay(PAUSE_MS)
        }
    }

    /**
     * Одна попытка переподключения. `true` — связь восстановлена, `false` — попытка не удалась,
     * `null` — эпоха ушла дальше и повторять незачем. После неудачи отключаемся в [NonCancellable].
     */
    private suspend fun tryOnce(
        request: ConnectionRequest.Ble,
        pinProvider: suspend () -> String?
    ): Boolean? {
        // Drift is measured from this snapshot both in the catch and in the result check.
        val epoch = connection.connectionEpoch
        val result = try {
            attempt(request, pinProvider)
        } catch (t: Throwable) {
            // Отключаемся, только если эпоха сдвинулась не больше чем на одну.
            if (connection.connectionEpoch - epoch <= 1) withContext(NonCancellable) { disconnect() }
            throw t
        }
        return when {
            result.isSuccess -> true
            // Same drift rule for a failed result: disconnect and return false to keep retrying,
            // or return null once the epoch moved by two or more, which retry reports as
            // SUPERSEDED.
            connection.connectionEpoch - epoch <= 1 -> {
                withContext(NonCancellable) { disconnect() }
                false
            }
            else -> null
        }
    }

    /** Исходы восстановления связи. */
    private enum class Outcome { RECOVERED, TIMED_OUT, PIN_MISSING, SUPERSEDED }

    companion object {
        private const val TAG = "ReconnectAfterLinkLoss"

        /** Сколько длится восстановление связи, прежде чем сдаться. */
        const val WINDOW_MS = 90_000L

        /** Пауза перед каждой попыткой. */
        const val PAUSE_MS = 3_000L
    }
}

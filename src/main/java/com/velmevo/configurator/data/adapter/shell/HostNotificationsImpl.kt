package com.velmevo.configurator.data.adapter.shell

import com.velmevo.configurator.domain.model.shell.HostNotification
import com.velmevo.configurator.domain.model.shell.NotificationKind
import com.velmevo.configurator.domain.model.shell.NotificationSeverity
import com.velmevo.configurator.domain.port.shell.NotificationJournal
import com.velmevo.configurator.domain.port.shell.NotificationSender
import com.velmevo.configurator.domain.usecase.auth.TimeSource

import java.util.concurrent.atomic.AtomicLong

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Единый in-memory журнал событий хоста.
 *
 * Состояние — [MutableStateFlow]. Внутреннее состояние — иммутабельный список через compare-and-set
 * (на случай уведомлений из фоновых корутин). [nextId] — атомарный счётчик.
 */
@Singleton
class HostNotificationsImpl @Inject constructor(
    private val time: TimeSource,
) : NotificationSender, NotificationJournal {

    private val _items = MutableStateFlow<List<HostNotification>>(emptyList())
    override val items: StateFlow<List<HostNotification>> = _items.asStateFlow()

    /**
     * clear() does not reset this counter, so ids are never reused after clearing.
     */
    private val nextId = AtomicLong(1L)

    override fun notify(kind: NotificationKind, severity: NotificationSeverity, message: String, dedupeKey: String?) {
        // update may rerun this lambda if another thread changes the list first, so nextId can be
        // consumed more than once; ids stay unique and increasing but can have gaps.
        _items.update { current ->
            // Если задан ключ уплотнения и дубль найден — обновляем его на месте. Иначе добавляем.
            val existingIndex = if (dedupeKey != null) current.indexOfFirst { it.dedupeKey == dedupeKey } else -1
            // Only a non-null key can merge; events without a key are always appended.
            if (existingIndex >= 0) {
                val existing = current[existingIndex]
                // Позиция сохраняется; версия растёт, событие снова непрочитанное.
                current.toMutableList().also {
                    // id and dedupeKey are kept, so the entry keeps its identity while its content
                    // is replaced.
                    it[existingIndex] = existing.copy(
                        severity = severity, message = message, kind = kind,
                        version = existing.version + 1,
                        createdAtMillis = time.millis(),
                        read = false,
                    )
                }
            } else {
                // Новое событие — в конец, затем обрезка кольцом (самые старые выпадают).
                (current + HostNotification(
                    id = nextId.getAndIncrement(),
                    severity = severity,
                    message = message,
                    kind = kind,
                    dedupeKey = dedupeKey,
                    createdAtMillis = time.millis(),
                )).takeLast(MAX_STORED)
            }
        }
    }

    /** Отметить [id] прочитанным. */
    override fun markRead(id: Long) {
        _items.update { list -> list.map { if (it.id == id && !it.read) it.copy(read = true) else it } }
    }

    /** Отметить ВСЕ прочитанными. */
    override fun markAllRead() {
        _items.update { list -> list.map { if (it.read) it else it.copy(read = true) } }
    }

    /** Убрать уведомление [id]. */
    override fun dismiss(id: Long) {
        _items.update { list -> list.filterNot { it.id == id } }
    }

    override fun clear() { _items.value = emptyList() }

    private companion object {
        /**
         * A 51st new event drops the oldest entry. An updated duplicate keeps its old slot, so it
         * can be dropped soon despite being fresh.
         */
        const val MAX_STORED = 50
    }
}

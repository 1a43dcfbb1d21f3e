package com.velmevo.configurator.domain.repository.diagnostic

import com.velmevo.configurator.domain.models.DiagnosticItem
import com.velmevo.configurator.domain.models.FilteredElement
import com.velmevo.configurator.domain.models.diagnostic.DiagnosticBufferStats
import com.velmevo.configurator.domain.models.diagnostic.DiagnosticChannel
import com.velmevo.configurator.domain.models.diagnostic.DiagnosticLogEntry
import com.velmevo.configurator.domain.models.diagnostic.DiagnosticStatus
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * events is a SharedFlow, so a collector only gets the entries that are replayed or emitted after
 * it subscribes. statusFlow is a StateFlow and always has a current status.
 */
interface DiagnosticServiceRepository {
    /**
     * Флоу диагностических событий [DiagnosticLogEntry].
     */
    val events: SharedFlow<DiagnosticLogEntry>

    fun getChannels(): List<DiagnosticChannel>

    fun getBuffer(): List<DiagnosticLogEntry>

    /**
     * живое состояние диагностики
     */
    val statusFlow: StateFlow<DiagnosticStatus>

    /**
     * Загружает список каналов из элементов диагностики.
     */
    fun loadChannels(items: List<FilteredElement<DiagnosticItem>>)
    fun clearBuffer()

    /**
     * setDebugLevel reports failure through Result, while getDebugLevel returns a plain Int.
     */
    suspend fun setDebugLevel(level: Int): Result<Unit>
    suspend fun getDebugLevel(): Int


    /** Текущий снимок состояния буфера пула. */
    fun getStats(): DiagnosticBufferStats

    /**
     * Верните до [limit] записей событий, начиная со смещения [offset] в порядке добавления.
     */
    fun getBufferRange(offset: Int, limit: Int): List<DiagnosticLogEntry>

    /**
     * Начать полл-сбор.
     * @param selectedChannels выбранные каналы для опроса.
     */
    fun beginCollection(selectedChannels: List<DiagnosticChannel>)

    /** Остановить полл-сбор. */
    fun stopCollection()

    /** [true] пока пул собирает параметры. */
    fun isActive(): Boolean
}

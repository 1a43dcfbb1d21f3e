package com.velmevo.configurator.domain.port.diagnostic

import com.velmevo.configurator.domain.models.diagnostic.DiagnosticBufferStats
import com.velmevo.configurator.domain.models.diagnostic.DiagnosticChannel
import com.velmevo.configurator.domain.models.diagnostic.DiagnosticLogEntry

/**
 * Каталог [DiagnosticChannel], управление сбором логов и доступ к ring-buffer'у.
 */
interface Diagnostics {

    /** Каталог диагностических каналов. */
    fun channels(): List<DiagnosticChannel>

    /** Запускает сбор логов по указанным каналам. */
    fun start(channelIds: List<String>): Result<Unit>

    /** Останавливает сбор логов. */
    fun stop()

    /** True пока сбор логов активен. */
    fun isActive(): Boolean

    /** Последние [limit] записей ring-buffer'а. */
    fun tail(limit: Int): List<DiagnosticLogEntry>

    /** Статистика buffer'а. */
    fun stats(): DiagnosticBufferStats

    /** Очистить ring-buffer. */
    fun clear()
}

/*
 * Wraps the diagnostic service repository: most calls pass straight through, while start()
 * resolves the requested channels and tail() clamps how many buffered entries are read.
 */
package com.velmevo.configurator.data.adapter.chat

import com.velmevo.configurator.domain.models.diagnostic.DiagnosticBufferStats
import com.velmevo.configurator.domain.models.diagnostic.DiagnosticChannel
import com.velmevo.configurator.domain.models.diagnostic.DiagnosticLogEntry
import com.velmevo.configurator.domain.port.diagnostic.Diagnostics
import com.velmevo.configurator.domain.repository.diagnostic.DiagnosticServiceRepository

/**
 * Порт диагностики, делегирующий существующему [DiagnosticServiceRepository]. Лишь добавляет выбор
 * каналов без учёта регистра (по id или по отображаемому name) и ограничение размера хвоста буфера.
 */
class ServiceDiagnostics(
    private val service: DiagnosticServiceRepository,
) : Diagnostics {

    override fun isActive(): Boolean = service.isActive()

    override fun channels(): List<DiagnosticChannel> = service.getChannels()

    /**
     * Fails if the service has no channels yet; an empty request selects all available channels,
     * otherwise ids and names are matched case-insensitively.
     */
    override fun start(channelIds: List<String>): Result<Unit> {
        val available = service.getChannels()
        if (available.isEmpty()) return Result.failure(IllegalStateException("Каналы диагностики ещё не загружены"))

        val selected = if (channelIds.isEmpty()) {
            available
        } else {
            // Example: a request for "CAN" matches a channel whose id is "can" or whose name is
            // "Can".
            val wanted = channelIds.map { it.lowercase() }.toSet()
            available.filter { it.id.lowercase() in wanted || it.name.lowercase() in wanted }
        }
        if (selected.isEmpty()) {
            return Result.failure(IllegalArgumentException("Ни один из каналов не найден: ${channelIds.joinToString()}"))
        }
        // Reached only with a non-empty selection, so collection never starts with no channels.
        service.beginCollection(selected)
        return Result.success(Unit)
    }

    override fun stop() = service.stopCollection()

    override fun stats(): DiagnosticBufferStats = service.getStats()

    override fun tail(limit: Int): List<DiagnosticLogEntry> {
        val size = service.getStats().size
        // Example: with 500 buffered entries, limit 1000 gives count 200 and offset 300, the last
        // 200 entries; a limit of 0 or below gives count 1. With 50 entries and limit 100, offset
        // is 0 and count stays 100.
        val count = limit.coerceIn(1, MAX_TAIL)
        val offset = (size - count).coerceAtLeast(0)
        return service.getBufferRange(offset, count)
    }

    override fun clear() = service.clearBuffer()

    private companion object {
        const val MAX_TAIL = 200
    }
}

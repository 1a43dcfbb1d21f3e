package com.velmevo.configurator.domain.repository.transport

interface CommandQueueRepository {

    /**
     * responseFilter accepts every reply by default; the default timeout is 5_000.
     */
    suspend fun sendCommand(
        command: String,
        timeout: Long = 5_000,
        responseFilter: (String) -> Boolean = { true }
    ): Result<String>

    /**
     * Эксклюзивная сессия: [block] выполняется с монопольным доступом к очереди
     */
    suspend fun <T> withExclusive(block: suspend Exchange.() -> T): T

    fun reset()

    /**
     * Очистить все pending запросы
     */
    fun clear()

    /**
     * Внешняя блокировка очереди
     */
    fun lock()

    /**
     * Снять внешнюю блокировку очереди
     */
    fun unlock()

    /**
     * Отправка команд внутри [withExclusive]
     */
    interface Exchange {
        // Only reached through withExclusive, so these sends run while the queue is held
        // exclusively.
        suspend fun send(
            command: String,
            timeout: Long = 5_000,
            responseFilter: (String) -> Boolean = { true }
        ): Result<String>

        // A binary send still yields a String reply, checked by the same kind of filter.
        suspend fun sendBinary(
            data: ByteArray,
            timeout: Long = 5_000,
            responseFilter: (String) -> Boolean = { true }
        ): Result<String>
    }
}

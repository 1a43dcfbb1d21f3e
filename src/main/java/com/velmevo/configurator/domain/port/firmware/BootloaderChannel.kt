package com.velmevo.configurator.domain.port.firmware

import kotlinx.coroutines.flow.Flow

/**
 * Транспортный канал до устройства в загрузчике с собственным бинарным протоколом.
 */
interface BootloaderChannel {
    /**
     * Открыть канал, ожидая не дольше [timeoutMs].
     */
    suspend fun open(timeoutMs: Long): Result<Unit>

    /** Отправить сырые байты устройству. */
    suspend fun send(data: ByteArray)

    /**
     * Входящий поток сырых байтов от устройства.
     */
    val incoming: Flow<ByteArray>

    /** Канал закрыт или разорван. */
    val isDisconnected: Boolean

    /** Закрыть канал, освободить ресурсы. */
    suspend fun close()
}

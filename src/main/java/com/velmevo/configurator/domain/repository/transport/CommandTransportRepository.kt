/*
 * Declares a command transport that sends text or binary data, publishes received frames as
 * strings on a SharedFlow, and has initialize, disconnect, readiness and dispose steps.
 */
package com.velmevo.configurator.domain.repository.transport

import kotlinx.coroutines.flow.SharedFlow

interface CommandTransportRepository {

    val frameFlow: SharedFlow<String>

    suspend fun send(command: String)
    suspend fun sendBinary(data: ByteArray)

    /** Подготавливает транспорт к работе */
    suspend fun initialize()

    suspend fun disconnect()
    val isReady: Boolean

    /** Освобождает ресурсы */
    fun dispose()
}

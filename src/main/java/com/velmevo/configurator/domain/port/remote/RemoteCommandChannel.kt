package com.velmevo.configurator.domain.port.remote

import com.velmevo.configurator.domain.repository.transport.CommandTransportRepository

/** Удалённый канал команд. */
interface RemoteCommandChannel : CommandTransportRepository {
    /** Привязывает канал к IMEI. */
    fun bind(imei: String)
}

package com.velmevo.configurator.domain.port.remote

import com.velmevo.configurator.domain.model.remote.RemoteCommandNotification
import kotlinx.coroutines.flow.Flow

/**
 * Server side-channel for commands sent by another device or service.
 */
interface RemoteCommandStream {
    /** Observes command notifications for these exact IMEIs. */
    fun observe(imeis: Set<String>): Flow<RemoteCommandNotification>
}

package com.velmevo.configurator.data.adapter.firmware

import com.velmevo.configurator.domain.models.ConnectionType
import com.velmevo.configurator.domain.port.firmware.BootloaderChannel
import com.velmevo.configurator.domain.repository.connection.ConnectionManagerRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * [com.velmevo.configurator.domain.port.firmware.BootloaderChannel], который
 * маршрутизирует обмен прошивкой по активной связи: при режиме `TCP` обмен идёт
 * через [bridge], во всех остальных режимах — через [usb].
 *
 * [scope] нужен для подписки на смену состояния связи в
 * [com.velmevo.configurator.domain.repository.connection.ConnectionManagerRepository].
 * [lastType] запоминает последний известный не-`null` тип соединения, так что
 * временное `null` в [ConnectionManagerRepository.connectionType] не переключает канал.
 */
internal class RoutedBootloaderChannel(
    connection: ConnectionManagerRepository,
    scope: CoroutineScope,
    private val usb: BootloaderChannel,
    private val bridge: BootloaderChannel,
) : BootloaderChannel {

    /** Последний известный НЕ-`null` назначенный режим соединения; null до первого назначения. */
    @Volatile private var lastType: ConnectionType? = null

    /** Канал, выбранный при последнем [open]; null до открытия и после [close]. */
    @Volatile private var opened: BootloaderChannel? = null

    init {
        scope.launch {
            connection.observeConnectionState().collect {
                // The emitted state is ignored, so a type change is only seen on the next state
                // emission.
                connection.connectionType?.let { lastType = it }
            }
        }
    }

    /**
     * Until the first non-null type arrives, everything goes to usb. Between open and close the
     * channel chosen at open is kept, so send and close reach the same channel.
     */
    private val active: BootloaderChannel
        get() = opened ?: routed

    /** The channel that the last known connection type picks. */
    private val routed: BootloaderChannel
        get() = if (lastType == ConnectionType.TCP) bridge else usb

    /**
     * A caller holding this stream keeps the old channel's stream after a switch.
     */
    override val incoming get() = active.incoming
    override val isDisconnected get() = active.isDisconnected
    override suspend fun open(timeoutMs: Long): Result<Unit> = routed.also { opened = it }.open(timeoutMs)
    override suspend fun send(data: ByteArray) = active.send(data)
    override suspend fun close() = active.also { opened = null }.close()
}

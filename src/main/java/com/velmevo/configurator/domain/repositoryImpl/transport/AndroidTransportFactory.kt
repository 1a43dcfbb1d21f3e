/*
 * Maps a connection request to one of four fixed trios of transport, command transport and command
 * queue: USB, BLE, remote or TCP. Every trio is assembled from constructor-injected instances, so
 * repeated resolves for the same kind return the same objects. The factory holds no mutable state,
 * and resolve only picks fields.
 */
package com.velmevo.configurator.domain.repositoryImpl.transport

import com.velmevo.configurator.domain.model.connection.ConnectionRequest
import com.velmevo.configurator.domain.models.transport.ResolvedConnection
import com.velmevo.configurator.domain.repository.transport.CommandQueueRepository
import com.velmevo.configurator.domain.repository.transport.CommandTransportRepository
import com.velmevo.configurator.domain.repository.transport.TransportFactory
import com.velmevo.configurator.domain.repository.transport.TransportRepository

/**
 * Выбор транспорта (USB, BLE, удалённого или TCP) и его семейства
 * протоколов в зависимости от типа запроса подключения.
 *
 * Делегирует подбор исполнителя соответствующим инъектированным звеньям.
 */
class AndroidTransportFactory(
    private val usbTransport: TransportRepository,
    private val bleTransport: TransportRepository,
    private val usbCommandTransport: CommandTransportRepository,
    private val bleCommandTransport: CommandTransportRepository,
    private val usbCommandQueue: CommandQueueRepository,
    private val bleCommandQueue: CommandQueueRepository,
    private val remoteTransport: TransportRepository,
    private val remoteCommandTransport: CommandTransportRepository,
    private val remoteCommandQueue: CommandQueueRepository,
    private val tcpTransport: TransportRepository,
    private val tcpCommandTransport: CommandTransportRepository,
    private val tcpCommandQueue: CommandQueueRepository
) : TransportFactory {

    /**
     * As an expression with no else branch, this when must cover every request kind, so a new
     * ConnectionRequest kind needs its own branch here.
     */
    override suspend fun resolve(request: ConnectionRequest): ResolvedConnection = when (request) {
        // Usb is matched by equality as a single value, while Ble, Remote and Tcp are matched by
        // type; whatever those requests carry, each kind gets the same trio.
        ConnectionRequest.Usb -> ResolvedConnection(
            transport = usbTransport,
            commandTransport = usbCommandTransport,
            commandQueue = usbCommandQueue
        )
        is ConnectionRequest.Ble -> ResolvedConnection(
            transport = bleTransport,
            commandTransport = bleCommandTransport,
            commandQueue = bleCommandQueue
        )
        is ConnectionRequest.Remote -> ResolvedConnection(
            transport = remoteTransport,
            commandTransport = remoteCommandTransport,
            commandQueue = remoteCommandQueue
        )
        is ConnectionRequest.Tcp -> ResolvedConnection(
            transport = tcpTransport,
            commandTransport = tcpCommandTransport,
            commandQueue = tcpCommandQueue
        )
    }
}

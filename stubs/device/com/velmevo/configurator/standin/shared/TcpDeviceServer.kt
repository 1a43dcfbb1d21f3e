// Stand-in for a Velmevo device, used by tests and the start command: the TCP bridge end.
package com.velmevo.configurator.standin.shared

import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketTimeoutException

/**
 * Serves a [DeviceStandIn] on 127.0.0.1 the way the serial↔TCP bridge does (the wire of
 * [WireSession]), one client at a time. [port] 0 takes any free port; [port] tells which.
 * When the device reboots (UPGRADE, end of a firmware upload) the client is dropped, as the
 * bridge loses its serial port; a client that connects while the device is in the bootloader
 * gets the bootloader exchange.
 */
class TcpDeviceServer(private val device: DeviceStandIn, port: Int = 0) : AutoCloseable {
    private val server = ServerSocket().apply {
        reuseAddress = true
        bind(InetSocketAddress(InetAddress.getLoopbackAddress(), port))
    }
    val port: Int = server.localPort

    @Volatile private var running = false
    @Volatile private var client: Socket? = null
    private var thread: Thread? = null

    fun start(): TcpDeviceServer {
        running = true
        thread = Thread(::acceptLoop, "device-stand-in-tcp-$port").apply {
            isDaemon = true
            start()
        }
        return this
    }

    fun stop() {
        running = false
        runCatching { server.close() }
        runCatching { client?.close() }
        thread?.join(2_000)
    }

    override fun close() = stop()

    private fun acceptLoop() {
        while (running) {
            val socket = try {
                server.accept()
            } catch (e: IOException) {
                break
            }
            client = socket
            try {
                serve(socket)
            } catch (_: IOException) {
                // The client went away; wait for the next one.
            } finally {
                runCatching { socket.close() }
                client = null
            }
        }
    }

    private fun serve(socket: Socket) {
        socket.tcpNoDelay = true
        socket.soTimeout = POLL_MS
        val session = device.openWire()
        val input = socket.getInputStream()
        val output = socket.getOutputStream()
        val buf = ByteArray(4096)
        var nextTick = System.currentTimeMillis() + device.diagnosticPeriodMs
        while (running && !session.isOver) {
            val n = try {
                input.read(buf)
            } catch (_: SocketTimeoutException) {
                0
            }
            if (n < 0) return
            if (n > 0) send(output, session.feed(buf.copyOf(n)))
            if (System.currentTimeMillis() >= nextTick) {
                send(output, session.spontaneous())
                nextTick = System.currentTimeMillis() + device.diagnosticPeriodMs
            }
        }
    }

    private fun send(output: java.io.OutputStream, bytes: ByteArray) {
        if (bytes.isEmpty()) return
        output.write(bytes)
        output.flush()
    }

    companion object {
        private const val POLL_MS = 100

        /**
         * Runs a stand-in with default state on the bridge's ports: `[commandPort=7070] [bootloaderPort=7071]`.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val device = DeviceStandIn()
            val servers = listOf(args.getOrNull(0)?.toInt() ?: 7070, args.getOrNull(1)?.toInt() ?: 7071)
                .map { TcpDeviceServer(device, it).start() }
            Runtime.getRuntime().addShutdownHook(Thread { servers.forEach { it.stop() } })
            println("device stand-in IMEI ${device.imei} on 127.0.0.1:" + servers.joinToString(",") { it.port.toString() })
            Thread.sleep(Long.MAX_VALUE)
        }
    }
}

package com.velmevo.configurator.standin.shared

/**
 * The stand-ins every test and the start share, one set per JVM: the HTTP services, and a device on
 * the TCP bridge (command and bootloader ports). Outside Robolectric's sandbox (see AppTestRunner),
 * so the app in any sandbox reaches the same servers.
 */
object StandIns {
    const val USER = "tester"
    const val PASSWORD = "secret-1"
    const val FLEET_IMEI = "866104050000025"

    /** The device behind the TCP bridge. */
    val bridgeDevice = DeviceStandIn()

    /** The device that the fleet backend commands. */
    val fleetDevice = DeviceStandIn(imei = FLEET_IMEI)

    val server = StandInServer(replies = { imei, command ->
        check(imei == FLEET_IMEI) { "unknown device $imei" }
        synchronized(fleetDevice) {
            fleetDevice.answer(command.toByteArray(DeviceStandIn.CP1251)).joinToString("\n")
        }
    })

    private var started = false
    private val bridges = mutableListOf<TcpDeviceServer>()

    /** Starts everything once and points the app's `velmevo.*` settings at it. */
    @Synchronized
    fun start() {
        if (started) return
        server.start()
        server.addUser(USER, PASSWORD, "Test", "User", "tester@example.com", emptyList())
        server.addDevice(FleetDevice(imei = FLEET_IMEI, name = "Truck 7", softVersion = fleetDevice.softVersion))
        repeat(2) { bridges += TcpDeviceServer(bridgeDevice).start() }
        server.systemProperties().forEach { (key, value) -> System.setProperty(key, value) }
        System.setProperty("velmevo.tcpBridgeHost", "127.0.0.1")
        System.setProperty("velmevo.tcpBridgePort", bridges[0].port.toString())
        System.setProperty("velmevo.tcpBridgeBootloaderPort", bridges[1].port.toString())
        Runtime.getRuntime().addShutdownHook(Thread { bridges.forEach { it.stop() }; server.stop() })
        started = true
    }
}

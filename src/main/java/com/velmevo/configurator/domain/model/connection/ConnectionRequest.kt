package com.velmevo.configurator.domain.model.connection

import com.velmevo.configurator.BuildConfig

import com.velmevo.configurator.domain.models.ConnectionType

/**
 * A request to open a transport to a device. Each case carries exactly the parameters
 * its transport needs.
 */
sealed interface ConnectionRequest {
    val type: ConnectionType

    /** The device identity, or null when the transport doesn't have one. */
    val deviceId: String?

    /** USB serial — no device address. */
    data object Usb : ConnectionRequest {
        override val type = ConnectionType.USB
        // USB has no address, so it carries no identity.
        override val deviceId: String? = null
    }

    /** Bluetooth by address. */
    data class Ble(
        val address: String,
        val name: String? = null,
    ) : ConnectionRequest {
        override val type = ConnectionType.BLE
        /**
         * Identity is the address alone. Two requests differing only in name share a deviceId but
         * are not equal.
         */
        override val deviceId: String = address
    }

    /** TCP by host + port. */
    data class Tcp(
        val host: String = BuildConfig.TCP_BRIDGE_HOST,
        val port: Int = BuildConfig.TCP_BRIDGE_PORT,
    ) : ConnectionRequest {
        override val type = ConnectionType.TCP
        override val deviceId: String = "$host:$port"

        companion object {
            const val DEFAULT_HOST = "10.0.2.2"
            const val DEFAULT_PORT = 7070
        }
    }

    /** Remote connection by device IMEI. */
    data class Remote(val imei: String) : ConnectionRequest {
        override val type = ConnectionType.REMOTE
        /**
         * The IMEI is the identity.
         */
        override val deviceId: String = imei
    }
}

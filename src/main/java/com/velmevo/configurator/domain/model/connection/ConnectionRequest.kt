package com.velmevo.configurator.domain.model.connection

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
        val host: String = bridgeHost,
        val port: Int = bridgePort,
    ) : ConnectionRequest {
        override val type = ConnectionType.TCP
        override val deviceId: String = "$host:$port"

        companion object {
            const val DEFAULT_HOST = "10.0.2.2"
            const val DEFAULT_PORT = 7070

            /**
             * Адрес моста serial↔TCP для запросов без явного адреса — единственное место, откуда
             * его берут. По умолчанию хост эмулятора ([DEFAULT_HOST]:[DEFAULT_PORT]); настройка может
             * его заменить (например, на 127.0.0.1).
             */
            @Volatile var bridgeHost: String = DEFAULT_HOST
            @Volatile var bridgePort: Int = DEFAULT_PORT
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

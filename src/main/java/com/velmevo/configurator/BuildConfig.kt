package com.velmevo.configurator

import com.velmevo.configurator.domain.model.connection.ConnectionRequest

/**
 * Build-time configuration: service addresses, keys and the app version.
 *
 * Each value is read once from a Java system property (`velmevo.*`); when the property is not set,
 * the example default below is used.
 */
object BuildConfig {

    /** Version shown in the app settings and sent with feedback. */
    val VERSION_NAME: String = System.getProperty("velmevo.versionName", "1.0.9")

    /** Version code shown next to [VERSION_NAME]. */
    val VERSION_CODE: Int = System.getProperty("velmevo.versionCode")?.toIntOrNull() ?: 10009

    // ── Keycloak (sign-in) ──

    /** Keycloak root, without a trailing slash. */
    val KEYCLOAK_BASE_URL: String = System.getProperty("velmevo.keycloakBaseUrl", "https://auth.service.example")

    val KEYCLOAK_REALM: String = System.getProperty("velmevo.keycloakRealm", "velmevo")

    val KEYCLOAK_CLIENT_ID: String = System.getProperty("velmevo.keycloakClientId", "configurator")

    /** Empty by default: sign-in then refuses to run (see KeycloakAuthProvider). */
    val KEYCLOAK_CLIENT_SECRET: String = System.getProperty("velmevo.keycloakClientSecret", "")

    // ── HTTP services ──

    /** Feedback endpoint; it must end in `/feedback` (see deriveApiBase). */
    val FEEDBACK_BASE_URL: String = System.getProperty("velmevo.feedbackBaseUrl", "https://api.example/feedback")

    /** Remote fleet service (devices, groups, command stream), without a trailing slash. */
    val REMOTE_BASE_URL: String = System.getProperty("velmevo.remoteBaseUrl", "https://remote.service.example")

    /** LBS service, without a trailing slash. */
    val LBS_BASE_URL: String = System.getProperty("velmevo.lbsBaseUrl", "https://lbs.service.example")

    /** Chat proxy. */
    val CHAT_BASE_URL: String = System.getProperty("velmevo.chatBaseUrl", "https://chat.service.example/v1")

    /** Firmware server. */
    val FIRMWARE_BASE_URL: String = System.getProperty("velmevo.firmwareBaseUrl", "https://firmware.example/fw")

    /** Firmware catalog. */
    val FIRMWARE_CATALOG_BASE_URL: String =
        System.getProperty("velmevo.firmwareCatalogBaseUrl", "https://firmware-catalog.example/fw")

    // ── TCP bridge ──

    /** 10.0.2.2 is the emulator's alias for its host. */
    val TCP_BRIDGE_HOST: String = System.getProperty("velmevo.tcpBridgeHost", ConnectionRequest.Tcp.DEFAULT_HOST)

    val TCP_BRIDGE_PORT: Int = System.getProperty("velmevo.tcpBridgePort")?.toIntOrNull() ?: ConnectionRequest.Tcp.DEFAULT_PORT

    val TCP_BRIDGE_BOOTLOADER_PORT: Int =
        System.getProperty("velmevo.tcpBridgeBootloaderPort")?.toIntOrNull() ?: 7071
}

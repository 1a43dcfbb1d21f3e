// Stands in for every outside HTTP service of the app (sign-in, feedback, remote fleet, LBS, chat proxy, firmware) on 127.0.0.1.
package com.velmevo.configurator.standin.shared

import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * One loopback HTTP server with a path prefix per service; each client's base URL is one of the
 * `*Url` properties (see [systemProperties] for the `velmevo.*` names BuildConfig reads).
 *
 * @param replies the device's answer to a text command sent through the fleet backend.
 * @param clock epoch milliseconds, for token expiry and timestamps.
 */
class StandInServer(
    private val port: Int = 0,
    replies: (imei: String, command: String) -> String = { _, _ -> "ERROR: unknown device" },
    val realm: String = "velmevo",
    val clientId: String = "configurator",
    val clientSecret: String = "standin-secret",
    private val clock: () -> Long = System::currentTimeMillis,
) {
    @Volatile private var server: HttpServer? = null
    @Volatile private var workers: ExecutorService? = null
    @Volatile private var timer: ScheduledExecutorService? = null

    private val auth = StandInAuth(realm, clientId, clientSecret, clock) { keycloakBaseUrl }
    private val feedback = StandInFeedback(auth, clock)
    private val remote = StandInRemote(auth, replies, clock, { checkNotNull(timer) { "server is stopped" } }, { isRunning })
    private val lbs = StandInLbs(auth, clock)
    private val chat = StandInChat(auth) { isRunning }
    private val firmware = StandInFirmware()

    val isRunning: Boolean get() = server != null

    /** `http://127.0.0.1:<port>`; valid after [start]. */
    val baseUrl: String get() = "http://127.0.0.1:${checkNotNull(server) { "server is not started" }.address.port}"

    /** KeycloakConfig.baseUrl (`velmevo.keycloakBaseUrl`); the realm is [realm]. */
    val keycloakBaseUrl: String get() = "$baseUrl/auth"

    /** HttpFeedbackApi endpoint (`velmevo.feedbackBaseUrl`); its api base is `$baseUrl/fb`. */
    val feedbackEndpoint: String get() = "$baseUrl/fb/feedback"

    /** VelmevoRemoteApi and SseCommandStream base (`velmevo.remoteBaseUrl`). */
    val remoteBaseUrl: String get() = "$baseUrl/rdm"

    /** LbsHttpApi base (`velmevo.lbsBaseUrl`). */
    val lbsBaseUrl: String get() = "$baseUrl/lbs"

    /** ProxyEndpoint base (`velmevo.chatBaseUrl`, BuildConfig.CHAT_BASE_URL). */
    val chatBaseUrl: String get() = "$baseUrl/chat/v1"

    /** FileFirmwareStore base (`velmevo.firmwareBaseUrl`). */
    val firmwareBaseUrl: String get() = "$baseUrl/fw"

    /** RemoteFirmwareCatalog catalogUrl (`velmevo.firmwareCatalogBaseUrl`). */
    val firmwareCatalogUrl: String get() = "$baseUrl/fw-catalog"

    /** The `velmevo.*` system properties that point the app's BuildConfig at this server. */
    fun systemProperties(): Map<String, String> = mapOf(
        "velmevo.keycloakBaseUrl" to keycloakBaseUrl,
        "velmevo.keycloakRealm" to realm,
        "velmevo.keycloakClientId" to clientId,
        "velmevo.keycloakClientSecret" to clientSecret,
        "velmevo.feedbackBaseUrl" to feedbackEndpoint,
        "velmevo.remoteBaseUrl" to remoteBaseUrl,
        "velmevo.lbsBaseUrl" to lbsBaseUrl,
        "velmevo.chatBaseUrl" to chatBaseUrl,
        "velmevo.firmwareBaseUrl" to firmwareBaseUrl,
        "velmevo.firmwareCatalogBaseUrl" to firmwareCatalogUrl,
    )

    @Synchronized
    fun start(): StandInServer {
        check(server == null) { "server is already started" }
        val loopback = InetAddress.getByAddress(byteArrayOf(127, 0, 0, 1))
        val http = HttpServer.create(InetSocketAddress(loopback, port), 0)
        val pool = Executors.newCachedThreadPool(threads("standin-http"))
        http.executor = pool
        http.createContext("/") { exchange ->
            val call = HttpCall(exchange)
            try {
                route(call)
            } catch (e: IOException) {
                // The client went away mid-answer.
            } catch (e: Exception) {
                if (!call.answered) runCatching { call.json(500, jsonObj("error" to (e.message ?: e.javaClass.name))) }
            } finally {
                exchange.close()
            }
        }
        timer = Executors.newSingleThreadScheduledExecutor(threads("standin-timer"))
        workers = pool
        server = http
        http.start()
        return this
    }

    /** Stops listening, ends open streams and pending command steps. */
    @Synchronized
    fun stop() {
        val http = server ?: return
        server = null
        remote.closeStreams()
        http.stop(0)
        timer?.shutdownNow()
        workers?.shutdownNow()
        workers?.awaitTermination(5, TimeUnit.SECONDS)
        timer = null
        workers = null
    }

    private fun route(call: HttpCall) {
        val path = call.segments
        val rest = path.drop(1)
        when (path.firstOrNull()) {
            "auth" -> auth.handle(call, rest)
            "fb" -> feedback.handle(call, rest)
            "rdm" -> remote.handle(call, rest)
            "lbs" -> lbs.handle(call, rest)
            "chat" -> if (rest.firstOrNull() == "v1") chat.handle(call, rest.drop(1)) else notFound(call)
            "fw" -> firmware.files(call, rest)
            "fw-catalog" -> firmware.catalog(call, rest)
            else -> notFound(call)
        }
    }

    private fun notFound(call: HttpCall) = call.json(404, jsonObj("error" to "no service at ${call.exchange.requestURI.rawPath}"))

    private fun threads(prefix: String): ThreadFactory {
        val count = AtomicInteger()
        return ThreadFactory { task -> Thread(task, "$prefix-${count.incrementAndGet()}").apply { isDaemon = true } }
    }

    // ── Sign-in ──

    /** Adds a user for the password grant; returns its `sub` claim. */
    fun addUser(
        username: String,
        password: String,
        givenName: String = username,
        familyName: String = "",
        email: String = "$username@example.test",
        roles: List<String> = listOf("user"),
    ): String = auth.addUser(username, password, email, givenName, familyName, roles)

    /** Lifetime of new access tokens, in seconds (the app refreshes within 5 minutes of expiry). */
    var accessTokenSeconds: Long
        get() = auth.accessTtlSeconds
        set(value) { auth.accessTtlSeconds = value }

    /** Lifetime of new refresh tokens, in seconds. */
    var refreshTokenSeconds: Long
        get() = auth.refreshTtlSeconds
        set(value) { auth.refreshTtlSeconds = value }

    /** Every access token issued so far gets 401 from now on; refresh tokens stay valid. */
    fun revokeAccessTokens() = auth.revokeAccessTokens()

    // ── Feedback ──

    /** Everything the feedback backend has received. */
    fun storedFeedback(): List<StoredFeedback> = feedback.snapshot()

    /** Adds a `support` comment to a feedback; returns the comment id. */
    fun addSupportComment(feedbackId: String, body: String): String = feedback.addSupportComment(feedbackId, body)

    /** Sets a feedback's status: open, in_progress, fixed, resolved or rejected. */
    fun setFeedbackStatus(feedbackId: String, status: String) = feedback.setStatus(feedbackId, status)

    // ── Remote fleet ──

    /** Adds a device group under [parentId] (0: a root group; group 1 "Fleet" exists from the start); returns its id. */
    fun addGroup(name: String, parentId: Int = 1): Int = remote.addGroup(name, parentId)

    /** Adds or replaces a fleet device. */
    fun addDevice(device: FleetDevice) = remote.addDevice(device)

    /** Takes a device on or off line; commands that waited for it run once it is on line. */
    fun setDeviceOnline(imei: String, online: Boolean) = remote.setOnline(imei, online)

    /** The device as the fleet holds it now (a rename shows here). */
    fun fleetDevice(imei: String): FleetDevice? = remote.device(imei)

    /** Delay between two status steps of a fleet command, in ms. */
    var commandStepMs: Long
        get() = remote.stepMs
        set(value) { remote.stepMs = value }

    // ── Chat proxy ──

    /** Models the proxy lists; completions accept only the available ones. */
    var chatModels: List<StandInModel>
        get() = chat.models
        set(value) { chat.models = value }

    /** Lowest X-Client-Version served; below it every chat call gets 426. */
    var minClientVersion: String
        get() = chat.minClientVersion
        set(value) { chat.minClientVersion = value }

    /** When set, text answers break off with an in-stream `{"error":{"message":…}}`. */
    var chatStreamError: String?
        get() = chat.streamError
        set(value) { chat.streamError = value }

    /** Pause before each streamed chunk, in ms. */
    var chatChunkDelayMs: Long
        get() = chat.chunkDelayMs
        set(value) { chat.chunkDelayMs = value }

    /** Ratings received, one per request id (the last one wins). */
    fun chatRatings(): List<ChatRating> = chat.ratings()

    // ── Firmware ──

    /**
     * Adds a `.bin` image (target and version come from its header, see [firmwareImage]) for the given
     * generations; [status] is the catalog's stability code, [changelog] the notes by language.
     * Returns the version `major.minor`.
     */
    fun addFirmware(
        bootGeneration: Int,
        hardGeneration: Int,
        image: ByteArray,
        status: Int = 3,
        changelog: Map<String, String> = emptyMap(),
        minFirmwareTimestamp: Long? = null,
        sp1: List<String>? = null,
        sp2: List<String>? = null,
    ): String = firmware.add(bootGeneration, hardGeneration, image, status, changelog, minFirmwareTimestamp, sp1, sp2)
}

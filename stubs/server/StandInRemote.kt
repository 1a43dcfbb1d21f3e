// Stands in for the remote fleet backend: groups, devices, search, rename, commands with their history and the command-status SSE stream.
package com.velmevo.configurator.standin.shared

import com.google.gson.JsonObject
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/** A fleet device as the backend lists it; [groupId] is a group made by `addGroup` (1 is the root group). */
data class FleetDevice(
    val imei: String,
    val name: String? = null,
    val groupId: Int = 1,
    val online: Boolean = true,
    val marketingName: String? = null,
    val softVersion: String? = null,
    val bootGeneration: Int? = null,
    val hardGeneration: Int? = null,
    val hwVersion: Int? = null,
    val specsCode: Long? = null,
    val specsCodeExt: Long? = null,
    val userSpecsCode: Long? = null,
)

internal class StandInRemote(
    private val auth: StandInAuth,
    private val replies: (imei: String, command: String) -> String,
    private val clock: () -> Long,
    private val scheduler: () -> ScheduledExecutorService,
    private val running: () -> Boolean,
) {
    private class Group(val id: Int, val parentId: Int, val name: String)

    private class Command(
        val cmdId: Long,
        val imei: String,
        val text: String,
        val transactionId: String?,
        val creatorType: String?,
        val userName: String,
        val createdAt: Long,
    ) {
        var status = 1
        var attemptsSend = 0
        var response: String? = null
    }

    private class Subscriber(val imeis: Set<String>) {
        val events = LinkedBlockingQueue<String>()
    }

    private val lock = Any()
    private val groups = linkedMapOf(1 to Group(1, 0, "Fleet"))
    private val devices = linkedMapOf<String, FleetDevice>()
    private val seenAt = mutableMapOf<String, Long>()
    private val commands = linkedMapOf<Long, Command>()
    private val subscribers = mutableSetOf<Subscriber>()
    private var nextGroupId = 2
    private var nextCmdId = 1000L

    /** Delay between two status steps of a command, in ms. */
    @Volatile var stepMs: Long = 100

    fun addGroup(name: String, parentId: Int): Int = synchronized(lock) {
        require(parentId == 0 || parentId in groups) { "no group $parentId" }
        val id = nextGroupId++
        groups[id] = Group(id, parentId, name)
        id
    }

    fun addDevice(device: FleetDevice) = synchronized(lock) {
        require(device.groupId in groups) { "no group ${device.groupId}" }
        devices[device.imei] = device
        seenAt[device.imei] = clock()
    }

    fun setOnline(imei: String, online: Boolean) {
        val waiting = synchronized(lock) {
            val device = requireNotNull(devices[imei]) { "no device $imei" }
            devices[imei] = device.copy(online = online)
            seenAt[imei] = clock()
            if (online) commands.values.filter { it.imei == imei && it.status == WAITING_EXEC } else emptyList()
        }
        waiting.forEach { schedule(it.cmdId, 1) }
    }

    fun device(imei: String): FleetDevice? = synchronized(lock) { devices[imei] }

    /** Wakes every open stream so it ends; called by stop(). */
    fun closeStreams() = synchronized(lock) { subscribers.forEach { it.events.offer(CLOSE) } }

    fun handle(call: HttpCall, path: List<String>) {
        val caller = auth.verify(call.bearer()) ?: return error(call, 401, "Unauthorized")
        when {
            path == listOf("groups", "list") && call.method == "GET" -> groups(call)
            path == listOf("devices", "list") && call.method == "POST" -> list(call)
            path == listOf("devices", "search") && call.method == "GET" -> search(call)
            path == listOf("devices", "rename") && call.method == "POST" -> rename(call)
            path == listOf("devices", "commands") && call.method == "POST" -> send(call, caller)
            path == listOf("devices", "commands", "history") && call.method == "GET" -> history(call, caller)
            path == listOf("devices", "commands", "history", "cache") && call.method == "POST" -> cache(call)
            path == listOf("devices", "commands", "stream") && call.method == "POST" -> stream(call)
            else -> error(call, 404, "no such endpoint")
        }
    }

    private fun groups(call: HttpCall) {
        val items = synchronized(lock) {
            groups.values.map { g ->
                jsonObj(
                    "id" to g.id,
                    "parentId" to g.parentId,
                    "name" to g.name,
                    "groupPath" to path(g.id),
                    "countDevicesInGroup" to devices.values.count { it.groupId == g.id },
                    "hasPermission" to true,
                )
            }
        }
        call.json(200, jsonObj("items" to items))
    }

    private fun list(call: HttpCall) {
        val recursively = call.query["recursively"].toBoolean()
        val groupId = call.query["groupId"].orEmpty()
        val page = synchronized(lock) {
            val chosen = if (groupId.isEmpty()) {
                devices.values.toList()
            } else {
                val id = groupId.toIntOrNull()?.takeIf { it in groups } ?: return error(call, 404, "no group $groupId")
                val ids = if (recursively) subtree(id) else setOf(id)
                devices.values.filter { it.groupId in ids }
            }
            page(call, chosen) ?: return
        }
        call.json(200, page)
    }

    private fun search(call: HttpCall) {
        val query = call.query["query"].orEmpty().trim()
        if (query.isEmpty()) return error(call, 400, "query is empty")
        val page = synchronized(lock) {
            val found = devices.values.filter {
                it.imei.contains(query) || it.name?.contains(query, ignoreCase = true) == true
            }
            page(call, found) ?: return
        }
        call.json(200, page)
    }

    /** Sorted and paged `{items, total}`; null after answering 400 for bad paging. */
    private fun page(call: HttpCall, found: List<FleetDevice>): JsonObject? {
        val offset = call.query["offset"]?.toIntOrNull()?.takeIf { it >= 0 } ?: 0
        val limit = call.query["limit"]?.toIntOrNull()?.takeIf { it > 0 } ?: 50
        val order = call.query["order"].orEmpty().ifBlank { "imei asc" }.split(' ').filter { it.isNotEmpty() }
        val selector: (FleetDevice) -> String = when (order[0]) {
            "imei" -> { d -> d.imei }
            "name" -> { d -> d.name.orEmpty().lowercase() }
            "onTimestamp" -> { d -> "%020d".format(seenAt[d.imei] ?: 0L) }
            else -> {
                error(call, 400, "cannot order by ${order[0]}")
                return null
            }
        }
        val sorted = found.sortedBy(selector).let { if (order.getOrNull(1) == "desc") it.reversed() else it }
        return jsonObj("items" to sorted.drop(offset).take(limit).map(::deviceJson), "total" to found.size)
    }

    private fun rename(call: HttpCall) {
        val body = call.jsonObject() ?: return error(call, 400, "body is not a JSON object")
        val imei = body.strField("imei").orEmpty()
        val name = body.strField("name")?.trim().orEmpty()
        if (name.isEmpty()) return error(call, 400, "name is empty")
        synchronized(lock) {
            val device = devices[imei] ?: return error(call, 404, "no device $imei")
            devices[imei] = device.copy(name = name)
        }
        call.noContent()
    }

    private fun send(call: HttpCall, caller: TokenCaller) {
        val body = call.jsonObject() ?: return error(call, 400, "body is not a JSON object")
        val imeis = body.stringsField("imei").orEmpty()
        val texts = body.stringsField("commands").orEmpty().map { it.trim() }
        if (imeis.isEmpty() || texts.isEmpty() || texts.any { it.isEmpty() }) {
            return error(call, 400, "imei and commands must be non-empty")
        }
        val created = synchronized(lock) {
            imeis.firstOrNull { it !in devices }?.let { return error(call, 404, "no device $it") }
            imeis.flatMap { imei ->
                texts.map { text ->
                    Command(
                        nextCmdId++, imei, text, body.strField("transactionId"), body.strField("creatorType"),
                        caller.username, clock(),
                    ).also { commands[it.cmdId] = it }
                }
            }
        }
        call.json(200, jsonObj("commands" to synchronized(lock) { created.map(::commandJson) }))
        created.forEach { push(it) ; schedule(it.cmdId, 1) }
    }

    /** Moves a command one status on after [stepMs]: 1 → 4 (or 2 while offline) → 5 with the device's reply. */
    private fun schedule(cmdId: Long, steps: Int) {
        if (!running()) return
        // A step refused by a scheduler that stop() has just shut down is dropped.
        runCatching { scheduler().schedule({ advance(cmdId) }, stepMs * steps, TimeUnit.MILLISECONDS) }
    }

    private fun advance(cmdId: Long) {
        // Status change under the lock; the device's reply is asked for outside it.
        val (command, ask) = synchronized(lock) {
            val command = commands[cmdId] ?: return
            val online = devices[command.imei]?.online == true
            when {
                command.status == SEND_TO_DEVICE -> return@synchronized command to true
                command.status !in setOf(RECEIVE_FOR_EXEC, WAITING_EXEC) -> return
                online -> {
                    command.status = SEND_TO_DEVICE
                    command.attemptsSend++
                }
                // Waits for setOnline(imei, true).
                command.status == RECEIVE_FOR_EXEC -> command.status = WAITING_EXEC
                else -> return
            }
            seenAt[command.imei] = clock()
            command to false
        }
        if (ask) {
            val reply = runCatching { replies(command.imei, command.text) }
            synchronized(lock) {
                command.response = reply.getOrElse { it.message ?: it.javaClass.simpleName }
                command.status = if (reply.isSuccess) EXECUTE_ON_DEVICE else EXECUTE_ERR
                seenAt[command.imei] = clock()
            }
        } else if (synchronized(lock) { command.status } == SEND_TO_DEVICE) {
            schedule(cmdId, 1)
        }
        push(command)
    }

    private fun push(command: Command) {
        val event = synchronized(lock) {
            jsonObj("imei" to command.imei, "cmdId" to command.cmdId, "cmdStatus" to command.status).toString()
        }
        synchronized(lock) { subscribers.filter { command.imei in it.imeis }.forEach { it.events.offer(event) } }
    }

    private fun history(call: HttpCall, caller: TokenCaller) {
        val imei = call.query["imei"].orEmpty()
        val transactionId = call.query["transactionId"]
        val creatorType = call.query["creatorType"]
        val forAllUsers = call.query["forAllUsers"].toBoolean()
        val offset = call.query["offset"]?.toIntOrNull() ?: 0
        val limit = call.query["limit"]?.toIntOrNull() ?: 100
        val list = synchronized(lock) {
            if (imei !in devices) return error(call, 404, "no device $imei")
            commands.values.reversed().filter {
                it.imei == imei &&
                    (transactionId == null || it.transactionId == transactionId) &&
                    (creatorType == null || it.creatorType == creatorType) &&
                    (forAllUsers || it.userName == caller.username)
            }.drop(offset).take(limit).map(::commandJson)
        }
        call.json(200, jsonObj("commands" to list))
    }

    private fun cache(call: HttpCall) {
        val body = call.jsonObject() ?: return error(call, 400, "body is not a JSON object")
        val imei = body.strField("imei").orEmpty()
        val wanted = body.stringsField("cmdTextArray").orEmpty().map { it.trim().uppercase() }.toSet()
        val offset = body.longField("offset")?.toInt() ?: 0
        val limit = body.longField("limit")?.toInt() ?: 100
        val list = synchronized(lock) {
            if (imei !in devices) return error(call, 404, "no device $imei")
            commands.values.reversed()
                .filter { it.imei == imei && it.text.trim().uppercase() in wanted }
                .drop(offset).take(limit).map(::commandJson)
        }
        call.json(200, jsonObj("commands" to list))
    }

    private fun stream(call: HttpCall) {
        val imeis = call.jsonObject()?.stringsField("imei").orEmpty().toSet()
        if (imeis.isEmpty()) return error(call, 400, "imei is empty")
        val subscriber = Subscriber(imeis)
        synchronized(lock) { subscribers += subscriber }
        try {
            val out = call.stream(200, "text/event-stream")
            out.write(": subscribed ${imeis.size}\n\n".toByteArray())
            out.flush()
            while (running()) {
                val event = subscriber.events.poll(KEEPALIVE_MS, TimeUnit.MILLISECONDS)
                if (event === CLOSE) break
                // A comment line every so often finds a client that has gone away.
                val line = if (event == null) ": keepalive\n\n" else "data: $event\n\n"
                out.write(line.toByteArray(Charsets.UTF_8))
                out.flush()
            }
        } catch (_: IOException) {
            // The client closed the stream.
        } finally {
            synchronized(lock) { subscribers -= subscriber }
        }
    }

    private fun deviceJson(d: FleetDevice): JsonObject = jsonObj(
        "imei" to d.imei,
        "name" to d.name,
        "marketingName" to d.marketingName,
        "softVersion" to d.softVersion,
        "onStatusCode" to if (d.online) 1 else 0,
        "onStatusName" to if (d.online) "online" else "offline",
        "onTimestamp" to isoMillis(seenAt[d.imei] ?: clock()),
        "parentGroups" to listOf(jsonObj("groupId" to d.groupId, "groupPath" to path(d.groupId))),
        "commandQueueSize" to commands.values.count { it.imei == d.imei && it.status in PENDING },
        "bootGeneration" to d.bootGeneration,
        "hardGeneration" to d.hardGeneration,
        "hwVersion" to d.hwVersion,
        "specsCode" to d.specsCode,
        "specsCodeExt" to d.specsCodeExt,
        "userSpecsCode" to d.userSpecsCode,
    )

    private fun commandJson(c: Command): JsonObject = jsonObj(
        "cmdId" to c.cmdId,
        "imei" to c.imei,
        "cmdText" to c.text,
        "cmdStatus" to c.status,
        "timeStamp" to isoMillis(c.createdAt),
        "attemptsSend" to c.attemptsSend,
        "userName" to c.userName,
        "cmdResponse" to c.response,
        "transactionId" to c.transactionId,
    )

    private fun path(groupId: Int): String {
        val names = generateSequence(groups[groupId]) { groups[it.parentId] }.map { it.name }.toList()
        return "/" + names.reversed().joinToString("/")
    }

    private fun subtree(id: Int): Set<Int> =
        setOf(id) + groups.values.filter { it.parentId == id }.flatMap { subtree(it.id) }

    private fun error(call: HttpCall, status: Int, message: String) = call.json(status, jsonObj("message" to message))

    private companion object {
        const val RECEIVE_FOR_EXEC = 1
        const val WAITING_EXEC = 2
        const val SEND_TO_DEVICE = 4
        const val EXECUTE_ON_DEVICE = 5
        const val EXECUTE_ERR = 6
        val PENDING = setOf(RECEIVE_FOR_EXEC, WAITING_EXEC, SEND_TO_DEVICE)
        const val KEEPALIVE_MS = 15_000L
        val CLOSE = String(charArrayOf('\u0000'))
    }
}

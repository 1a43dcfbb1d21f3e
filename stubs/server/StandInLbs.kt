// Stands in for the LBS backend: each account's BLE beacon lists and device keys.
package com.velmevo.configurator.standin.shared

import com.google.gson.JsonObject
import java.security.SecureRandom
import java.util.UUID

internal class StandInLbs(private val auth: StandInAuth, private val clock: () -> Long) {

    private data class Beacon(val id: String, val mac: String, val lat: Double, val lon: Double, val accuracy: Double, val comment: String?)

    private class BleList(val id: String, val clientId: String, var name: String, var comment: String?, val createdAt: Long) {
        var beacons: List<Beacon> = emptyList()
    }

    private class DeviceKey(val id: String, val clientId: String, var name: String, val key: String, var bleListId: String?, val createdAt: Long) {
        var active = true
    }

    private val lock = Any()
    private val lists = linkedMapOf<String, BleList>()
    private val keys = linkedMapOf<String, DeviceKey>()
    private val random = SecureRandom()

    /** Segments after the service prefix: `api/v1/account/{ble-lists|device-keys}…`. */
    fun handle(call: HttpCall, path: List<String>) {
        val caller = auth.verify(call.bearer()) ?: return error(call, 401, "Not authenticated")
        // The account is the customer; a token without one is its own account.
        val account = caller.customerUuid.ifEmpty { caller.sub }
        if (path.size < 4 || path.subList(0, 3) != listOf("api", "v1", "account")) return error(call, 404, "Not Found")
        val rest = path.drop(3)
        synchronized(lock) {
            when (rest[0]) {
                "ble-lists" -> bleLists(call, account, rest.drop(1))
                "device-keys" -> deviceKeys(call, account, rest.drop(1))
                else -> error(call, 404, "Not Found")
            }
        }
    }

    private fun bleLists(call: HttpCall, account: String, rest: List<String>) {
        if (rest.isEmpty()) {
            return when (call.method) {
                "GET" -> call.json(200, jsonArr(lists.values.filter { it.clientId == account }.map(::listJson)))
                "POST" -> {
                    val body = call.jsonObject() ?: return error(call, 422, "body must be a JSON object")
                    val name = body.strField("name")?.trim().orEmpty()
                    if (name.isEmpty()) return error(call, 422, "name must not be empty")
                    val list = BleList(UUID.randomUUID().toString(), account, name, body.strField("comment"), clock())
                    lists[list.id] = list
                    call.json(201, listJson(list))
                }
                else -> error(call, 405, "Method Not Allowed")
            }
        }
        val list = lists[rest[0]]?.takeIf { it.clientId == account } ?: return error(call, 404, "Not Found")
        if (rest.size == 2 && rest[1] == "beacons" && call.method == "PUT") {
            val body = call.json()?.takeIf { it.isJsonArray }?.asJsonArray
                ?: return error(call, 422, "body must be a JSON array")
            val beacons = body.mapIndexed { index, element ->
                beacon(element.takeIf { it.isJsonObject }?.asJsonObject)
                    ?: return error(call, 422, "beacon $index: mac AA:BB:CC:DD:EE:FF, lat -90..90, lon -180..180, accuracy >= 0")
            }
            val macs = beacons.map { it.mac }
            if (macs.size != macs.toSet().size) return error(call, 422, "mac addresses must be unique")
            list.beacons = beacons
            return call.json(200, jsonArr(beacons.map(::beaconJson)))
        }
        if (rest.size != 1) return error(call, 404, "Not Found")
        when (call.method) {
            "PATCH" -> {
                val body = call.jsonObject() ?: return error(call, 422, "body must be a JSON object")
                body.strField("name")?.let { name ->
                    if (name.isBlank()) return error(call, 422, "name must not be empty")
                    list.name = name.trim()
                }
                if (body.has("comment")) list.comment = body.strField("comment")
                call.json(200, listJson(list))
            }
            "DELETE" -> {
                lists.remove(list.id)
                keys.values.filter { it.bleListId == list.id }.forEach { it.bleListId = null }
                call.noContent()
            }
            "GET" -> call.json(200, listJson(list))
            else -> error(call, 405, "Method Not Allowed")
        }
    }

    private fun deviceKeys(call: HttpCall, account: String, rest: List<String>) {
        if (rest.isEmpty()) {
            return when (call.method) {
                "GET" -> call.json(200, jsonArr(keys.values.filter { it.clientId == account }.map { keyJson(it, full = false) }))
                "POST" -> {
                    val body = call.jsonObject() ?: return error(call, 422, "body must be a JSON object")
                    val name = body.strField("name")?.trim().orEmpty()
                    if (name.isEmpty()) return error(call, 422, "name must not be empty")
                    val listId = body.strField("ble_list_id")
                    if (listId != null && lists[listId]?.clientId != account) return error(call, 422, "unknown ble_list_id")
                    val secret = ByteArray(16).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
                    val key = DeviceKey(UUID.randomUUID().toString(), account, name, secret, listId, clock())
                    keys[key.id] = key
                    call.json(201, keyJson(key, full = true))
                }
                else -> error(call, 405, "Method Not Allowed")
            }
        }
        if (rest.size != 1) return error(call, 404, "Not Found")
        val key = keys[rest[0]]?.takeIf { it.clientId == account } ?: return error(call, 404, "Not Found")
        when (call.method) {
            "GET" -> call.json(200, keyJson(key, full = true))
            "PATCH" -> {
                val body = call.jsonObject() ?: return error(call, 422, "body must be a JSON object")
                body.strField("name")?.let { name ->
                    if (name.isBlank()) return error(call, 422, "name must not be empty")
                    key.name = name.trim()
                }
                body.get("is_active")?.takeIf { it.isJsonPrimitive }?.let { key.active = it.asBoolean }
                body.strField("ble_list_id")?.let { listId ->
                    if (lists[listId]?.clientId != account) return error(call, 422, "unknown ble_list_id")
                    key.bleListId = listId
                }
                call.json(200, keyJson(key, full = true))
            }
            "DELETE" -> {
                keys.remove(key.id)
                call.noContent()
            }
            else -> error(call, 405, "Method Not Allowed")
        }
    }

    private fun beacon(o: JsonObject?): Beacon? {
        o ?: return null
        val mac = o.strField("mac")?.trim()?.uppercase()?.replace('-', ':')?.takeIf { MAC.matches(it) } ?: return null
        val lat = o.doubleField("lat")?.takeIf { it in -90.0..90.0 } ?: return null
        val lon = o.doubleField("lon")?.takeIf { it in -180.0..180.0 } ?: return null
        val accuracy = o.doubleField("accuracy")?.takeIf { it >= 0.0 } ?: return null
        return Beacon(UUID.randomUUID().toString(), mac, lat, lon, accuracy, o.strField("comment"))
    }

    private fun listJson(l: BleList) = jsonObj(
        "id" to l.id,
        "client_id" to l.clientId,
        "name" to l.name,
        "comment" to l.comment,
        "created_at" to isoMillis(l.createdAt),
        "beacons" to l.beacons.map(::beaconJson),
    )

    private fun beaconJson(b: Beacon) = jsonObj(
        "id" to b.id, "mac" to b.mac, "lat" to b.lat, "lon" to b.lon, "accuracy" to b.accuracy, "comment" to b.comment,
    )

    private fun keyJson(k: DeviceKey, full: Boolean): JsonObject = jsonObj(
        "id" to k.id,
        "client_id" to k.clientId,
        "name" to k.name,
        "key" to k.key.takeIf { full },
        "masked_key" to k.key.take(4) + "*".repeat(k.key.length - 8) + k.key.takeLast(4),
        "ble_list_id" to k.bleListId,
        "is_active" to k.active,
        "created_at" to isoMillis(k.createdAt),
    )

    private fun error(call: HttpCall, status: Int, detail: String) = call.json(status, jsonObj("detail" to detail))

    private companion object {
        val MAC = Regex("""[0-9A-F]{2}(:[0-9A-F]{2}){5}""")
    }
}

/*
 * Exercises DispatchContractCall as a plugin page reaches it through PluginPage. It covers the
 * error codes for an unknown channel, a missing permission, bad arguments and a failing handler,
 * the reply of a good call, the handshake each plugin gets, and the argument and value codecs of
 * GsonRepository. A reply is a JSON object with ok plus either value or error. The error holds a
 * code and, for some codes, an operationId or a diagnosticId. Private parts of the app are read
 * through field(), which uses reflection.
 */
package com.velmevo.configurator.plugin

import com.velmevo.configurator.domain.model.contract.PluginCallContext
import com.velmevo.configurator.domain.models.plugin.Permission
import com.velmevo.configurator.domain.port.contract.ChannelHandler
import com.velmevo.configurator.domain.usecase.contract.DispatchContractCall
import com.velmevo.configurator.domain.repository.gson.GsonRepository
import com.velmevo.configurator.testing.AppHarness
import com.velmevo.configurator.testing.AppTestRunner
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Calls from a plugin page through DispatchContractCall: each refusal with its code, a good call with its value. */
@RunWith(AppTestRunner::class)
class PluginCallTest {

    /**
     * Reads error.code from a reply, and throws if the reply has no error object.
     */
    private fun JSONObject.code() = getJSONObject("error").getString("code")

    @Test
    fun eachRefusalHasItsCodeAndAGoodCallGivesTheValue() {
        val device = PluginPage(AppHarness.launch(), "device")

        // A channel that maps to no operation is refused with no operationId, because there is
        // none to name.
        val unknown = device.call("nope:channel")
        assertFalse(unknown.getBoolean("ok"))
        assertEquals("UNKNOWN_CHANNEL", unknown.code())
        assertFalse(unknown.getJSONObject("error").has("operationId"))
        // An event channel cannot be called.
        assertEquals("UNKNOWN_CHANNEL", device.call("device:on-connect").code())
        // The device plugin has no lbs:read and no device:diagnostic.
        assertEquals("PERMISSION_DENIED", device.call("lbs:ble-lists:list").code())
        assertEquals("PERMISSION_DENIED", device.call("diagnostic:start").code())
        // The arguments must be a JSON array. An object and text that is not JSON are both
        // rejected before any handler runs.
        assertEquals("VALIDATION", device.call("storage:get", "{\"key\":\"k\"}").code())
        assertEquals("VALIDATION", device.call("storage:get", "not json").code())
        // A handler that fails on its arguments answers HOST with a diagnostic id.
        val host = device.call("storage:get", "[]").getJSONObject("error")
        assertEquals("HOST", host.getString("code"))
        // The diagnosticId must be non-empty so the failure can be found in the host's logs.
        assertTrue(host.getString("diagnosticId").isNotEmpty())

        val good = device.call("i18n:get-language")
        // A good reply has exactly ok and value, and no error key.
        assertEquals(setOf("ok", "value"), good.keys().asSequence().toSet())
        assertTrue(good.getBoolean("ok") && good.getString("value") in setOf("en", "ru", "es", "pt"))

        // The same call with the namespace's handler absent from the graph's map.
        val dispatch = field<DispatchContractCall>(device.bridge, "dispatch")
        val handlers = field<Map<String, ChannelHandler>>(dispatch, "handlers")
        val without = DispatchContractCall(field(dispatch, "registry"), handlers - "i18n", field(dispatch, "gson"), field(dispatch, "log"))
        // Called directly with an empty permission set, outside any page.
        val missing = JSONObject(runBlocking { without("i18n:get-language", "[]", PluginCallContext("device", emptySet())) })
        assertEquals("CAPABILITY_UNAVAILABLE", missing.code())
        assertEquals("i18n.getLanguage", missing.getJSONObject("error").getString("operationId"))
    }

    @Test
    fun handshakeOffersOnlyImplementedOperationsThePluginMayUse() {
        val activity = AppHarness.launch()
        // Each call builds a new page for the given plugin id and reads that page's own handshake.
        fun offered(id: String): List<String> {
            val hs = JSONObject(PluginPage(activity, id).bridge.getHandshake())
            assertEquals("1.0.0", hs.getString("contractVersion"))
            val ops = hs.getJSONArray("supportedOperations")
            return (0 until ops.length()).map(ops::getString)
        }
        val device = offered("device")
        assertTrue(device.containsAll(listOf("device.sendCommand", "storage.set", "settings.get", "settings.onChange", "device.onConnect")))
        // Operations from families this plugin holds no permission for must not be offered at all.
        assertFalse(device.any { it.startsWith("diagnostic.") || it.startsWith("lbs.") || it.startsWith("firmware.") || it.startsWith("project.") })
        val diagnostics = offered("diagnostics")
        assertTrue(diagnostics.containsAll(listOf("diagnostic.start", "diagnostic.event", "project.saveAs", "dialog.saveFile")))
        assertFalse(diagnostics.contains("storage.get") || diagnostics.contains("project.open"))
    }

    @Test
    fun argumentsAreReadByPositionAndValuesWrittenWithNullsAndBinary() {
        val device = PluginPage(AppHarness.launch(), "device")
        val gson = field<GsonRepository>(field<DispatchContractCall>(device.bridge, "dispatch"), "gson")
        // `${'$'}` writes a literal dollar sign, so the fourth element is an object with key
        // "$bin", which is how binary values travel.
        val args = gson.argsFromJson("""["a", null, 5, {"${'$'}bin":"AQID"}, ["x","y"]]""")
        assertEquals(5, args.size)
        assertEquals("a", args.getString(0))
        // Both an explicit null and an index past the end, 9 here, read as null.
        assertTrue(args.isNull(1) && args.isNull(9))
        assertNull(args.getStringOrNull(1))
        assertEquals(5, args.getInt(2))
        assertArrayEquals(byteArrayOf(1, 2, 3), args.getBinaryOrNull(3))
        assertNull(args.getBinaryOrNull(0))
        assertEquals(listOf("x", "y"), args.getStringList(4))
        // getString does not accept null: asking for a string where the value is null throws.
        assertTrue(runCatching { args.getString(1) }.isFailure)
        // The top level must be an array, so an object fails.
        assertTrue(runCatching { gson.argsFromJson("{}") }.isFailure)

        // toWireJson keeps null entries and writes a ByteArray as a "$bin" object. It writes a
        // Permission as its wire name. Because of linkedMapOf, keys come out in insertion order,
        // which the exact-string comparison depends on.
        assertEquals("""{"a":null,"b":{"${'$'}bin":"AQID"},"p":"device:read"}""",
            gson.toWireJson(linkedMapOf("a" to null, "b" to byteArrayOf(1, 2, 3), "p" to Permission.DEVICE_READ)))
    }

    companion object {
        /**
         * getDeclaredField does not search supertypes, so declaredIn names the class that declares
         * the field when it lives on a superclass. The cast is unchecked: a wrong T fails only
         * where the value is used.
         */
        @Suppress("UNCHECKED_CAST")
        fun <T> field(owner: Any, name: String, declaredIn: Class<*> = owner.javaClass): T =
            declaredIn.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T
    }
}

package com.velmevo.configurator.accounts

import com.google.gson.JsonParser
import com.velmevo.configurator.domain.model.contract.PluginCallContext
import com.velmevo.configurator.domain.models.plugin.Permission
import com.velmevo.configurator.domain.usecase.contract.DispatchContractCall
import com.velmevo.configurator.standin.shared.StandIns
import com.velmevo.configurator.testing.AppHarness
import com.velmevo.configurator.testing.AppTestRunner
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** LBS lists and device keys as a plugin calls them: the `lbs:*` channels through DispatchContractCall. */
@RunWith(AppTestRunner::class)
class LbsTest {

    @Test
    fun pluginCreatesListsAndDeleteKeysThroughTheLbsChannels() {
        val activity = AppHarness.launch()
        AppHarness.signIn(activity)
        val dispatch = Graph.get<DispatchContractCall>()
        // Both LBS_READ and LBS_WRITE are granted here so that create and delete pass the
        // permission check; only the last call uses a read-only context.
        val plugin = PluginCallContext("lbs-test", setOf(Permission.LBS_READ, Permission.LBS_WRITE))
        // The envelope's value is the LbsResponse {ok, value, error, code}.
        fun call(channel: String, args: String) = JsonParser.parseString(runBlocking { dispatch(channel, args, plugin) }).asJsonObject
            .also { assertTrue(it.toString(), it["ok"].asBoolean) }["value"].asJsonObject

        // A random six-character suffix makes the name unique, so the contains checks on the list
        // output match only this run's list.
        val name = "Yard ${UUID.randomUUID().toString().take(6)}"
        val list = call("lbs:ble-lists:create", """[{"name":"$name","comment":"north gate"}]""")
        assertTrue(list.toString(), list["ok"].asBoolean)
        val listId = list["value"].asJsonObject["id"].asString
        assertTrue(call("lbs:ble-lists:list", "[]")["value"].toString().contains(name))

        // The key is bound to the list created above through its id, which the listing must echo
        // back as bleListId.
        val key = call("lbs:device-keys:create", """[{"name":"Key $name","bleListId":"$listId"}]""")
        assertTrue(key.toString(), key["ok"].asBoolean)
        val keyId = key["value"].asJsonObject["id"].asString
        val keys = call("lbs:device-keys:list", "[]")["value"].asJsonArray.map { it.asJsonObject }
        val listed = keys.single { it["id"].asString == keyId }
        assertEquals(listId, listed["bleListId"].asString)
        // The listing shows the key masked with asterisks rather than in full.
        assertTrue(listed["maskedKey"].asString.contains("*"))

        assertTrue(call("lbs:device-keys:delete", """["$keyId"]""")["ok"].asBoolean)
        assertTrue(call("lbs:ble-lists:delete", """["$listId"]""")["ok"].asBoolean)
        // Once the key and then the list are deleted, the name no longer appears in the listing.
        assertFalse(call("lbs:ble-lists:list", "[]")["value"].toString().contains(name))

        // Without lbs:write the plugin may not create.
        val denied = JsonParser.parseString(runBlocking {
            // Called directly rather than through call, because call asserts that ok is true, and
            // this envelope carries an error instead of a value.
            dispatch("lbs:ble-lists:create", """[{"name":"x"}]""", PluginCallContext("lbs-test", setOf(Permission.LBS_READ)))
        }).asJsonObject
        assertEquals("PERMISSION_DENIED", denied["error"].asJsonObject["code"].asString)
    }

    @Test
    fun lbsErrorsAreMappedAndARevokedTokenIsRefreshedOnce() {
        val activity = AppHarness.launch()
        AppHarness.signIn(activity)
        val dispatch = Graph.get<DispatchContractCall>()
        val plugin = PluginCallContext("lbs-test", setOf(Permission.LBS_READ, Permission.LBS_WRITE))
        // Unlike the first test's helper, this one does not assert the envelope's ok, because the
        // failures checked here travel inside the inner LbsResponse.
        fun call(channel: String, args: String) =
            JsonParser.parseString(runBlocking { dispatch(channel, args, plugin) }).asJsonObject["value"].asJsonObject

        // A name of only spaces counts as empty, so it comes back with ok false, code
        // VALIDATION_ERROR and a fixed message.
        val blank = call("lbs:ble-lists:create", """[{"name":"  "}]""")
        assertFalse(blank["ok"].asBoolean)
        assertEquals("VALIDATION_ERROR", blank["code"].asString)
        assertEquals("name must not be empty", blank["error"].asString)
        val missing = call("lbs:device-keys:delete", """["no-such-key"]""")
        // An unknown id maps to NOT_FOUND, and the HTTP status 404 is passed through as
        // statusCode.
        assertEquals("NOT_FOUND", missing["code"].asString)
        assertEquals(404, missing["statusCode"].asInt)

        // After the server revokes all access tokens, the list call still succeeds only if the app
        // refreshes its token and retries.
        StandIns.server.revokeAccessTokens()
        assertTrue(call("lbs:device-keys:list", "[]")["ok"].asBoolean)
    }
}

// Stands in for the Keycloak sign-in service: token endpoint (password and refresh_token grants), logout, HS256 JWTs.
package com.velmevo.configurator.standin.shared

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** Claims of a verified access token that the backends use. */
internal data class TokenCaller(val sub: String, val username: String, val customerUuid: String)

internal class StandInAuth(
    private val realm: String,
    private val clientId: String,
    private val clientSecret: String,
    private val clock: () -> Long,
    private val issuer: () -> String,
) {
    private class User(
        val username: String,
        val password: String,
        val sub: String,
        val customerUuid: String,
        val email: String,
        val givenName: String,
        val familyName: String,
        val roles: List<String>,
    )

    private class RefreshGrant(val sid: String, val username: String, val expiresAt: Long)

    private val lock = Any()
    private val users = mutableMapOf<String, User>()
    private val signIns = mutableSetOf<String>()
    private val refreshTokens = mutableMapOf<String, RefreshGrant>()
    private val liveAccess = mutableSetOf<String>()
    private val key = ByteArray(32).also { SecureRandom().nextBytes(it) }
    private val random = SecureRandom()

    @Volatile var accessTtlSeconds: Long = 900
    @Volatile var refreshTtlSeconds: Long = 1800

    fun addUser(
        username: String,
        password: String,
        email: String,
        givenName: String,
        familyName: String,
        roles: List<String>,
    ): String = synchronized(lock) {
        val sub = UUID.nameUUIDFromBytes("sub:$username".toByteArray()).toString()
        val customer = UUID.nameUUIDFromBytes("customer:$username".toByteArray()).toString()
        users[username] = User(username, password, sub, customer, email, givenName, familyName, roles)
        sub
    }

    fun revokeAccessTokens() = synchronized(lock) { liveAccess.clear() }

    /** `/realms/{realm}/protocol/openid-connect/{token|logout}`, segments after the service prefix. */
    fun handle(call: HttpCall, path: List<String>) {
        if (path.size != 5 || path[0] != "realms" || path[2] != "protocol" || path[3] != "openid-connect") {
            return call.json(404, jsonObj("error" to "Unable to find matching target resource method"))
        }
        if (path[1] != realm) return call.json(404, jsonObj("error" to "Realm does not exist"))
        if (call.method != "POST") return call.json(405, jsonObj("error" to "HTTP 405 Method Not Allowed"))
        val form = call.form()
        // Client credentials are read only from the form fields here; Keycloak also accepts them
        // in an HTTP Basic Authorization header, which this stub ignores, so a caller that sends
        // them that way gets 401.
        if (form["client_id"] != clientId || form["client_secret"] != clientSecret) {
            return call.json(
                401,
                jsonObj("error" to "unauthorized_client", "error_description" to "Invalid client or Invalid client credentials"),
            )
        }
        when (path[4]) {
            "token" -> token(call, form)
            "logout" -> logout(call, form)
            else -> call.json(404, jsonObj("error" to "Unable to find matching target resource method"))
        }
    }

    private fun token(call: HttpCall, form: Map<String, String>) {
        when (form["grant_type"]) {
            "password" -> {
                val user = synchronized(lock) { users[form["username"].orEmpty()] }
                if (user == null || user.password != form["password"]) {
                    return invalidGrant(call, 401, "Invalid user credentials")
                }
                val sid = UUID.randomUUID().toString()
                synchronized(lock) { signIns += sid }
                call.json(200, issue(user, sid))
            }
            "refresh_token" -> {
                val now = clock()
                val (grant, user) = synchronized(lock) {
                    val grant = refreshTokens[form["refresh_token"].orEmpty()]
                        ?.takeIf { it.expiresAt > now && it.sid in signIns }
                    grant to grant?.let { users[it.username] }
                }
                if (grant == null || user == null) return invalidGrant(call, 400, "Token is not active")
                call.json(200, issue(user, grant.sid))
            }
            null -> call.json(400, jsonObj("error" to "invalid_request", "error_description" to "Missing form parameter: grant_type"))
            else -> call.json(400, jsonObj("error" to "unsupported_grant_type", "error_description" to "Unsupported grant_type"))
        }
    }

    private fun logout(call: HttpCall, form: Map<String, String>) {
        val ended = synchronized(lock) {
            val grant = refreshTokens[form["refresh_token"].orEmpty()]
                ?.takeIf { it.sid in signIns } ?: return@synchronized false
            signIns -= grant.sid
            refreshTokens.values.removeIf { it.sid == grant.sid }
            true
        }
        if (ended) call.noContent() else invalidGrant(call, 400, "Invalid refresh token")
    }

    private fun invalidGrant(call: HttpCall, status: Int, description: String) =
        call.json(status, jsonObj("error" to "invalid_grant", "error_description" to description))

    private fun issue(user: User, sid: String): JsonObject {
        val now = clock()
        val jti = UUID.randomUUID().toString()
        val claims = jsonObj(
            "exp" to now / 1000 + accessTtlSeconds,
            "iat" to now / 1000,
            "jti" to jti,
            "iss" to "${issuer()}/realms/$realm",
            "aud" to "account",
            "sub" to user.sub,
            "typ" to "Bearer",
            "azp" to clientId,
            "sid" to sid,
            "customer_uuid" to user.customerUuid,
            "preferred_username" to user.username,
            "email" to user.email,
            "name" to "${user.givenName} ${user.familyName}".trim(),
            "given_name" to user.givenName,
            "family_name" to user.familyName,
            "realm_access" to jsonObj("roles" to user.roles),
        )
        // The refresh token is 32 random bytes in base64url, known only through its entry in
        // refreshTokens; Keycloak's refresh tokens are signed JWTs.
        val refresh = ByteArray(32).also { random.nextBytes(it) }.let(::b64)
        synchronized(lock) {
            liveAccess += jti
            refreshTokens[refresh] = RefreshGrant(sid, user.username, now + refreshTtlSeconds * 1000)
        }
        return jsonObj(
            "access_token" to sign(claims),
            "expires_in" to accessTtlSeconds,
            "refresh_expires_in" to refreshTtlSeconds,
            "refresh_token" to refresh,
            "token_type" to "Bearer",
            "not-before-policy" to 0,
            "scope" to "profile email",
        )
    }

    /**
     * Tokens are signed with HS256 under a random key made for each instance, whereas Keycloak
     * signs access tokens with RS256 by default under a realm key whose public part it publishes,
     * so these tokens cannot be checked against Keycloak's keys and only verify below accepts
     * them.
     */
    private fun sign(claims: JsonObject): String {
        val head = b64("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val payload = b64(claims.toString().toByteArray(Charsets.UTF_8))
        return "$head.$payload.${b64(hmac("$head.$payload"))}"
    }

    private fun hmac(input: String): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }
            .doFinal(input.toByteArray(Charsets.US_ASCII))

    /** The caller of a Bearer token this service issued; null when missing, forged, expired, revoked or signed out. */
    fun verify(token: String?): TokenCaller? {
        val parts = token?.split('.')?.takeIf { it.size == 3 } ?: return null
        val expected = hmac("${parts[0]}.${parts[1]}")
        val given = runCatching { Base64.getUrlDecoder().decode(parts[2]) }.getOrNull() ?: return null
        if (!MessageDigest.isEqual(expected, given)) return null
        val claims = runCatching {
            JsonParser.parseString(String(Base64.getUrlDecoder().decode(parts[1]), Charsets.UTF_8)).asJsonObject
        }.getOrNull() ?: return null
        val exp = claims.longField("exp") ?: return null
        if (exp * 1000 <= clock()) return null
        val live = synchronized(lock) { claims.strField("jti") in liveAccess && claims.strField("sid") in signIns }
        if (!live) return null
        return TokenCaller(
            sub = claims.strField("sub") ?: return null,
            username = claims.strField("preferred_username").orEmpty(),
            customerUuid = claims.strField("customer_uuid").orEmpty(),
        )
    }

    private fun b64(bytes: ByteArray): String = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
}

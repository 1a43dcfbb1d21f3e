package com.velmevo.configurator.domain.usecase.auth

import com.velmevo.configurator.domain.model.auth.AuthUser
import com.velmevo.configurator.domain.repository.gson.GsonRepository
import java.util.Base64
import javax.inject.Inject

/**
 * Декодирует payload access_token (JWT) в [AuthUser].
 *
 * Base64URL-декодировка через java.util.Base64.
 * Подпись не проверяется на клиенте; здесь только извлекаем claims для показа
 * имени/ролей.
 *
 * Kotlin-логика — код/идентификаторы по-английски; пользовательские сообщения/
 * KDoc/комментарии — по-русски.
 */
class ParseAuthToken @Inject constructor(private val gson: GsonRepository) {
    /**
     * @param accessToken полный JWT (header.payload.signature).
     * @return [AuthUser] либо null, если токен не JWT / не декодируется.
     */
    operator fun invoke(accessToken: String): AuthUser? {
        val parts = accessToken.split('.')
        // Only the header.payload.signature shape passes; an empty payload is rejected before any
        // decoding.
        if (parts.size != 3 || parts[1].isEmpty()) return null
        return try {
            // The URL decoder accepts JWT segments without '=' padding; '+' or '/' throw and end
            // in null.
            val payloadJson = String(Base64.getUrlDecoder().decode(parts[1]), Charsets.UTF_8)
            @Suppress("UNCHECKED_CAST")
            val claims = gson.fromJson(payloadJson, Map::class.java) as Map<*, *>
            AuthUser(
                sub = claims.string("sub"),
                customerUuid = claims.string("customer_uuid"),
                username = claims.string("preferred_username"),
                email = claims.string("email"),
                name = claims.string("name"),
                givenName = claims.string("given_name"),
                familyName = claims.string("family_name"),
                roles = claims.roles(),
            )
        } catch (e: Exception) {
            // Некорректный base64/json — не наш токен.
            null
        }
    }

    /**
     * Missing or non-string claims become an empty string, never null.
     */
    private fun Map<*, *>.string(key: String): String = (this[key] as? String) ?: ""

    /** Роли из realm_access.roles (Keycloak), только непустые строки. */
    private fun Map<*, *>.roles(): List<String> {
        val realmAccess = this["realm_access"] as? Map<*, *> ?: return emptyList()
        val list = realmAccess["roles"] as? List<*> ?: return emptyList()
        // Non-string and blank entries are dropped; order and duplicates are kept.
        return list.mapNotNull { it as? String }.filter { it.isNotBlank() }
    }
}

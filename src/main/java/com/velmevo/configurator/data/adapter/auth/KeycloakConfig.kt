/*
 * Holds settings for an OpenID Connect server and builds its token and logout endpoint URLs from
 * the base URL and realm.
 */
package com.velmevo.configurator.data.adapter.auth

data class KeycloakConfig(
    val baseUrl: String,
    val realm: String,
    val clientId: String,
    val clientSecret: String
) {
    val tokenUrl get() = "$baseUrl/realms/$realm/protocol/openid-connect/token"
    val logoutUrl get() = "$baseUrl/realms/$realm/protocol/openid-connect/logout"
}

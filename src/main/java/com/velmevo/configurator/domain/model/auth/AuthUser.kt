/*
 * Immutable user profile; data class equality compares every field, including the roles list
 * element by element.
 */
package com.velmevo.configurator.domain.model.auth

data class AuthUser(
    val sub: String,
    val customerUuid: String,
    val username: String,
    val email: String,
    val name: String,
    val givenName: String,
    val familyName: String,
    val roles: List<String>,
)

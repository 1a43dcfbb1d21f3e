/*
 * Holds access and refresh tokens together with their separate expiry times as Long values.
 */
package com.velmevo.configurator.domain.model.auth

data class AuthTokens(
    val accessToken: String,
    val refreshToken: String,
    val expiresAt: Long,
    val refreshExpiresAt: Long,
)

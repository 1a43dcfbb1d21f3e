/*
 * Closed set of four sign-in states, so a when over them needs no else branch.
 */
package com.velmevo.configurator.domain.model.auth

sealed interface AuthState {

    data object Unauthenticated : AuthState

    data object Authenticating : AuthState

    data class Authenticated(val user: AuthUser) : AuthState

    data class Error(val message: String) : AuthState
}

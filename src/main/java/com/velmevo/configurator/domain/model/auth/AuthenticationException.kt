/*
 * Declared open so other sign-in failures, such as AuthUnreachableException, can extend it.
 */
package com.velmevo.configurator.domain.model.auth

open class AuthenticationException(message: String) : Exception(message)

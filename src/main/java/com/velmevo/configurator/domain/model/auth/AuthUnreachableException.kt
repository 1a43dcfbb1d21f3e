/*
 * Subclass of AuthenticationException, so any handler catching that base type also catches this
 * one.
 */
package com.velmevo.configurator.domain.model.auth

class AuthUnreachableException(message: String) : AuthenticationException(message)

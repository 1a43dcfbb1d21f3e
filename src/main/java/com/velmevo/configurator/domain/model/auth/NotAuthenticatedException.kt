/*
 * Extends Exception directly rather than AuthenticationException, so catching that base type
 * misses it.
 */
package com.velmevo.configurator.domain.model.auth

class NotAuthenticatedException : Exception("Требуется вход")

/*
 * Qualifier annotation for BleCommandTransport bindings, so the injector can tell same-typed
 * dependencies apart.
 */
package com.velmevo.configurator.di.qualifier

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class BleCommandTransport

package com.velmevo.configurator.accounts

import dagger.hilt.internal.GeneratedComponentManager
import org.robolectric.RuntimeEnvironment

/** Objects of the running app's Hilt graph, for this area's tests. */
internal object Graph {

    /** The singleton component's own accessor for [type] (a no-argument method returning it). */
    fun <T> get(type: Class<T>): T {
        val component = (RuntimeEnvironment.getApplication() as GeneratedComponentManager<*>).generatedComponent()
        component.javaClass.declaredMethods.firstOrNull { it.parameterCount == 0 && it.returnType == type }?.let { method ->
            method.isAccessible = true
            return type.cast(method.invoke(component))
        }
        // Otherwise its scoped provider field (Provider<T>).
        val field = component.javaClass.declaredFields.first { f ->
            (f.genericType as? java.lang.reflect.ParameterizedType)?.actualTypeArguments?.singleOrNull() == type
        }
        field.isAccessible = true
        val provider = field.get(component)
        return type.cast(provider.javaClass.getMethod("get").apply { isAccessible = true }.invoke(provider))
    }

    inline fun <reified T> get(): T = get(T::class.java)

    /** A private field of an object the app built. */
    fun field(owner: Any, name: String): Any {
        val f = generateSequence<Class<*>>(owner.javaClass) { it.superclass }.firstNotNullOf { c ->
            c.declaredFields.firstOrNull { it.name == name }
        }
        f.isAccessible = true
        return f.get(owner)
    }
}

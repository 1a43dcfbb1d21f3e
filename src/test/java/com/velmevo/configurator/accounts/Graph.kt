package com.velmevo.configurator.accounts

import android.app.Activity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.velmevo.configurator.R
import com.velmevo.configurator.testing.AppHarness
import com.velmevo.configurator.testing.Semantics
import dagger.hilt.internal.GeneratedComponentManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** Objects of the running app's Hilt graph, and typing into the screen, for this area's tests. */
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

    fun openShellView(activity: Activity, label: Int) {
        Semantics.click(activity, activity.getString(R.string.shell_menu))
        AppHarness.waitUntil(30_000) { Semantics.texts(activity).contains(activity.getString(label)) }
        AppHarness.settle()
        Semantics.click(activity, activity.getString(label))
        AppHarness.settle()
    }

    /** Types into the text field showing [label] (its label or placeholder) through its SetText action. */
    fun setText(activity: Activity, label: String, value: String) {
        val node = Semantics.nodes(activity).first { n ->
            n.config.getOrNull(SemanticsActions.SetText) != null && texts(n).contains(label)
        }
        node.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(value))
        ShadowLooper.idleMainLooper()
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map(AnnotatedString::text) +
            node.children.flatMap(::texts)
}

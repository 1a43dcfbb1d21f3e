package com.velmevo.configurator.data.adapter.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Следит, есть ли у приложения активити в состоянии resumed: системный диалог (например,
 * разрешение USB) имеет смысл показывать только тогда.
 */
@Singleton
class ForegroundActivities @Inject constructor(application: Application) {

    private val resumed = AtomicInteger(0)

    /** true, пока хотя бы одна активити приложения находится между onResume и onPause. */
    val hasResumed: Boolean
        get() = resumed.get() > 0

    init {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                resumed.incrementAndGet()
            }

            override fun onActivityPaused(activity: Activity) {
                resumed.updateAndGet { (it - 1).coerceAtLeast(0) }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
            override fun onActivityStarted(activity: Activity) = Unit
            override fun onActivityStopped(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        })
    }
}

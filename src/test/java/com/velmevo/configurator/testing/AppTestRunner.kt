package com.velmevo.configurator.testing

import com.velmevo.configurator.standin.shared.StandIns
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration

/**
 * Robolectric with the stand-ins running before the app is created: the shared stand-in classes
 * stay outside the sandbox, so every sandbox talks to the same servers and devices.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        StandIns.start()
    }

    override fun createClassLoaderConfig(method: FrameworkMethod?): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("com.velmevo.configurator.standin.shared.")
            .build()
}

/*
 * Turns script transfer progress reports into "script:progress" maps sent to all registered
 * dispatchers.
 */
package com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.eventBridge

import com.velmevo.configurator.domain.models.plugin.Permission
import com.velmevo.configurator.domain.port.script.ScriptProgressSink
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ScriptEventBridgeImpl @Inject constructor() : EventBridgeBase(), ScriptProgressSink {

    override val requiredPermissions = setOf(Permission.SCRIPT_READ)

    override fun emit(scriptName: String, bytesTransferred: Int, totalBytes: Int) {
        // Int division truncates: 3 of 8 bytes gives 300 / 8 = 37. A non-positive total gives 0.
        // The value is not clamped, so a transferred count above the total yields more than 100.
        val percent = if (totalBytes > 0) bytesTransferred * 100 / totalBytes else 0
        dispatch(
            "script:progress",
            mapOf(
                "scriptName" to scriptName,
                "percent" to percent,
                "bytesTransferred" to bytesTransferred,
                "totalBytes" to totalBytes,
            ),
        )
    }
}

/*
 * Turns config-data download progress reports into "cfgdata:progress" plugin events. Progress
 * producers call this class as a CfgDataProgressSink, and each emit call is forwarded at once
 * through dispatch from EventBridgeBase, with no flow collection of its own.
 */
package com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.eventBridge

import com.velmevo.configurator.domain.model.cfgdata.CfgDataProgress
import com.velmevo.configurator.domain.models.plugin.Permission
import com.velmevo.configurator.domain.port.cfgdata.CfgDataProgressSink
import com.velmevo.configurator.domain.repository.LoggerRepository
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CfgDataEventBridgeImpl @Inject constructor(
    private val log: LoggerRepository,
) : EventBridgeBase(), CfgDataProgressSink {

    override val requiredPermissions: Set<Permission> = setOf(Permission.DEVICE_READ)

    /**
     * Flattens the progress object into a plain map keyed by field name, sending the code of
     * cfgType and the value of phase rather than the objects themselves.
     */
    override fun emit(progress: CfgDataProgress) {
        dispatch(
            "cfgdata:progress",
            mapOf(
                "cfgType" to progress.cfgType.code,
                "phase" to progress.phase.value,
                "bytesDownloaded" to progress.bytesDownloaded,
                "totalBytes" to progress.totalBytes,
                "percent" to progress.percent,
            ),
        )
    }
}

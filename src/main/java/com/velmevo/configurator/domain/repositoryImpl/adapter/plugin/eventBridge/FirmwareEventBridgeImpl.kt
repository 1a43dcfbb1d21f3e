/*
 * Turns firmware upload progress reports into "firmware:progress" events for every registered
 * dispatcher. It does not override observe, so events arise only when emit is called.
 */
package com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.eventBridge

import com.velmevo.configurator.domain.model.firmware.FirmwareTarget
import com.velmevo.configurator.domain.models.plugin.Permission
import com.velmevo.configurator.domain.port.firmware.FirmwareProgressSink
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class FirmwareEventBridgeImpl @Inject constructor() : EventBridgeBase(), FirmwareProgressSink {

    override val requiredPermissions = setOf(Permission.DEVICE_FIRMWARE)

    override fun emit(
        uploadId: String,
        target: FirmwareTarget,
        phase: String,
        bytesTransferred: Long,
        totalBytes: Long,
    ) {
        // The percent is computed in Long and then narrowed, and it truncates: 512 of 2048 gives
        // 51200 / 2048 = 25. A total of zero or less gives 0 instead of dividing.
        val percent = if (totalBytes > 0L) (bytesTransferred * 100 / totalBytes).toInt() else 0
        dispatch(
            "firmware:progress",
            mapOf(
                "uploadId" to uploadId,
                "target" to target,
                "phase" to phase,
                "percent" to percent,
                "bytesTransferred" to bytesTransferred,
                "totalBytes" to totalBytes,
            ),
        )
    }
}

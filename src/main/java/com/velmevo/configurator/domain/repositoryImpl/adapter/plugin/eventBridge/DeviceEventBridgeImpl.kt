/*
 * Forwards device lifecycle and data events from PluginBridgeRepository to plugins. observe first
 * hands the repository the current coroutine scope to start watching app state, then collects
 * observeEvents. It turns each DeviceEvent into one or two dispatch calls on channels chosen by
 * the event kind.
 */
package com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.eventBridge

import com.velmevo.configurator.domain.model.contract.EventChannel
import com.velmevo.configurator.domain.models.device.DeviceEvent
import com.velmevo.configurator.domain.models.plugin.Permission
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.adapter.plugin.PluginBridgeRepository
import kotlinx.coroutines.CoroutineScope

/** [DeviceEventBridge]. Пробрасывает данные прибора и смену инфо-статуса (via `DeviceEvent`). */
class DeviceEventBridgeImpl(
    private val pluginDeviceBridge: PluginBridgeRepository,
    private val log: LoggerRepository,
) : EventBridgeBase() {

    override val requiredPermissions: Set<Permission> = setOf(Permission.DEVICE_READ, Permission.DEVICE_WRITE)

    override suspend fun CoroutineScope.observe() {
        // Запускаем наблюдение AppState до подписки на события прибора.
        pluginDeviceBridge.startObserveAppState(this)

        pluginDeviceBridge.observeEvents().collect { event ->
            when (event) {
                is DeviceEvent.Connected -> {
                    log.d(TAG, "прибор подключён, слушателей $listenerCount")
                    // A connect sends two events with the same info payload, on-connect first and
                    // then info-updated, so listeners on either channel receive the device info.
                    dispatch("device:on-connect", event.info)
                    dispatch("device:info-updated", event.info)
                }
                is DeviceEvent.Disconnected -> {
                    log.d(TAG, "прибор отключён, слушателей $listenerCount")
                    // Disconnect carries no payload, so listeners receive null.
                    dispatch("device:on-disconnect", null)
                }
                is DeviceEvent.DataReceived -> dispatch(EventChannel.deviceData(event.event), event.data)
            }
        }
    }

    private companion object {
        const val TAG = "DeviceEventBridge"
    }
}

package com.velmevo.configurator.data.adapter.chat

import com.velmevo.configurator.domain.port.device.DeviceCommands
import com.velmevo.configurator.domain.repository.adapter.plugin.PluginBridgeRepository

/**
 * Real [DeviceCommands] over [PluginBridgeRepository]: forwards the command and returns the bridge's result.
 */
class BridgeDeviceCommands(private val bridge: PluginBridgeRepository) : DeviceCommands {
  /**
   * No retry or wrapping: a failure or timeout comes back exactly as the bridge's Result.
   */
  override suspend fun send(command: String, timeoutMs: Long): Result<String> =
    bridge.sendCommand(command, timeoutMs)
}

/*
 * Produces the DeviceCommands port from a PluginBridgeRepository by calling
 * ChatModule.provideDeviceCommands. The bridge is resolved from its provider at each get() call,
 * so every request runs the module method again with the current bridge. A null result fails fast.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.port.device.DeviceCommands;
import com.velmevo.configurator.domain.repository.adapter.plugin.PluginBridgeRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ChatModule_ProvideDeviceCommandsFactory implements Factory<DeviceCommands> {
  private final Provider<PluginBridgeRepository> bridgeProvider;

  private ChatModule_ProvideDeviceCommandsFactory(
      Provider<PluginBridgeRepository> bridgeProvider) {
    this.bridgeProvider = bridgeProvider;
  }

  @Override
  public DeviceCommands get() {
    return provideDeviceCommands(bridgeProvider.get());
  }

  public static ChatModule_ProvideDeviceCommandsFactory create(
      Provider<PluginBridgeRepository> bridgeProvider) {
    return new ChatModule_ProvideDeviceCommandsFactory(bridgeProvider);
  }

  /**
   * Callers that already hold a bridge can use this directly; a null from the module surfaces here
   * as a NullPointerException.
   */
  public static DeviceCommands provideDeviceCommands(PluginBridgeRepository bridge) {
    return Preconditions.checkNotNullFromProvides(ChatModule.INSTANCE.provideDeviceCommands(bridge));
  }
}

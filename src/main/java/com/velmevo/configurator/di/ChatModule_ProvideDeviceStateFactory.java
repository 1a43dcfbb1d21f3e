/*
 * Supplies a DeviceState by reading an AppStateRepository from its provider and passing it to
 * ChatModule's provider method, whose result must not be null.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.port.device.DeviceState;
import com.velmevo.configurator.domain.repository.AppStateRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ChatModule_ProvideDeviceStateFactory implements Factory<DeviceState> {
  /**
   * Resolved again on each get(); the factory keeps no repository or DeviceState between calls.
   */
  private final Provider<AppStateRepository> appStateProvider;

  private ChatModule_ProvideDeviceStateFactory(Provider<AppStateRepository> appStateProvider) {
    this.appStateProvider = appStateProvider;
  }

  @Override
  public DeviceState get() {
    return provideDeviceState(appStateProvider.get());
  }

  public static ChatModule_ProvideDeviceStateFactory create(
      Provider<AppStateRepository> appStateProvider) {
    return new ChatModule_ProvideDeviceStateFactory(appStateProvider);
  }

  public static DeviceState provideDeviceState(AppStateRepository appState) {
    // If the module method returns null, a NullPointerException is thrown here and the value never
    // enters the graph.
    return Preconditions.checkNotNullFromProvides(ChatModule.INSTANCE.provideDeviceState(appState));
  }
}

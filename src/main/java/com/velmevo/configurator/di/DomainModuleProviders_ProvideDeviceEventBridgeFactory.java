/*
 * Dagger Factory that produces the device EventBridgeRepository. It takes a PluginBridgeRepository
 * and a LoggerRepository from its providers and passes them to
 * DomainModuleProviders.INSTANCE.provideDeviceEventBridge. The result is null-checked before it is
 * returned.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.repository.LoggerRepository;
import com.velmevo.configurator.domain.repository.adapter.plugin.PluginBridgeRepository;
import com.velmevo.configurator.domain.repository.adapter.plugin.eventBridge.EventBridgeRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DomainModuleProviders_ProvideDeviceEventBridgeFactory implements Factory<EventBridgeRepository> {
  private final Provider<PluginBridgeRepository> pluginDeviceBridgeProvider;

  private final Provider<LoggerRepository> logProvider;

  private DomainModuleProviders_ProvideDeviceEventBridgeFactory(
      Provider<PluginBridgeRepository> pluginDeviceBridgeProvider,
      Provider<LoggerRepository> logProvider) {
    this.pluginDeviceBridgeProvider = pluginDeviceBridgeProvider;
    this.logProvider = logProvider;
  }

  @Override
  public EventBridgeRepository get() {
    // Both providers are resolved on every call, plugin bridge first, then logger. Repeated calls
    // build separate bridges unless the inputs or the module method reuse instances.
    return provideDeviceEventBridge(pluginDeviceBridgeProvider.get(), logProvider.get());
  }

  public static DomainModuleProviders_ProvideDeviceEventBridgeFactory create(
      Provider<PluginBridgeRepository> pluginDeviceBridgeProvider,
      Provider<LoggerRepository> logProvider) {
    return new DomainModuleProviders_ProvideDeviceEventBridgeFactory(pluginDeviceBridgeProvider, logProvider);
  }

  public static EventBridgeRepository provideDeviceEventBridge(
      PluginBridgeRepository pluginDeviceBridge, LoggerRepository log) {
    // Throws NullPointerException if provideDeviceEventBridge returns null, so a null bridge fails
    // here rather than later at its first use.
    return Preconditions.checkNotNullFromProvides(DomainModuleProviders.INSTANCE.provideDeviceEventBridge(pluginDeviceBridge, log));
  }
}

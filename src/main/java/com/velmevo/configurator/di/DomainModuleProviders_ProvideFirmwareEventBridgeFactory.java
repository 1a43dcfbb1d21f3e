/*
 * Dagger Factory that exposes a FirmwareEventBridgeImpl as an EventBridgeRepository. It passes the
 * instance from its single provider through
 * DomainModuleProviders.INSTANCE.provideFirmwareEventBridge.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.repository.adapter.plugin.eventBridge.EventBridgeRepository;
import com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.eventBridge.FirmwareEventBridgeImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DomainModuleProviders_ProvideFirmwareEventBridgeFactory implements Factory<EventBridgeRepository> {
  private final Provider<FirmwareEventBridgeImpl> implProvider;

  private DomainModuleProviders_ProvideFirmwareEventBridgeFactory(
      Provider<FirmwareEventBridgeImpl> implProvider) {
    this.implProvider = implProvider;
  }

  @Override
  public EventBridgeRepository get() {
    // The impl is the only input. Whatever the impl provider returns on this call is exactly what
    // the module method receives.
    return provideFirmwareEventBridge(implProvider.get());
  }

  public static DomainModuleProviders_ProvideFirmwareEventBridgeFactory create(
      Provider<FirmwareEventBridgeImpl> implProvider) {
    return new DomainModuleProviders_ProvideFirmwareEventBridgeFactory(implProvider);
  }

  public static EventBridgeRepository provideFirmwareEventBridge(FirmwareEventBridgeImpl impl) {
    // A null returned by the module method is turned into a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(DomainModuleProviders.INSTANCE.provideFirmwareEventBridge(impl));
  }
}

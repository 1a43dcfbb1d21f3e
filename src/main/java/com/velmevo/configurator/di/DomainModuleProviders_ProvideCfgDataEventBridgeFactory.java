/*
 * Exposes a CfgDataEventBridgeImpl as an EventBridgeRepository by passing it through
 * DomainModuleProviders.INSTANCE.provideCfgDataEventBridge. The progress sink factory takes the
 * same implementation type, so one class serves as both bridge and progress sink.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.repository.adapter.plugin.eventBridge.EventBridgeRepository;
import com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.eventBridge.CfgDataEventBridgeImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DomainModuleProviders_ProvideCfgDataEventBridgeFactory implements Factory<EventBridgeRepository> {
  private final Provider<CfgDataEventBridgeImpl> implProvider;

  private DomainModuleProviders_ProvideCfgDataEventBridgeFactory(
      Provider<CfgDataEventBridgeImpl> implProvider) {
    this.implProvider = implProvider;
  }

  @Override
  public EventBridgeRepository get() {
    // The implementation is fetched from its provider on every call. Whether it is the same object
    // each time is up to that provider.
    return provideCfgDataEventBridge(implProvider.get());
  }

  public static DomainModuleProviders_ProvideCfgDataEventBridgeFactory create(
      Provider<CfgDataEventBridgeImpl> implProvider) {
    return new DomainModuleProviders_ProvideCfgDataEventBridgeFactory(implProvider);
  }

  public static EventBridgeRepository provideCfgDataEventBridge(CfgDataEventBridgeImpl impl) {
    return Preconditions.checkNotNullFromProvides(DomainModuleProviders.INSTANCE.provideCfgDataEventBridge(impl));
  }
}

/*
 * Exposes a CfgDataEventBridgeImpl as a CfgDataProgressSink through
 * DomainModuleProviders.INSTANCE.provideCfgDataProgressSink. The event bridge factory takes the
 * same implementation type, so the sink and the bridge are backed by the same implementation
 * class.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.port.cfgdata.CfgDataProgressSink;
import com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.eventBridge.CfgDataEventBridgeImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DomainModuleProviders_ProvideCfgDataProgressSinkFactory implements Factory<CfgDataProgressSink> {
  private final Provider<CfgDataEventBridgeImpl> implProvider;

  private DomainModuleProviders_ProvideCfgDataProgressSinkFactory(
      Provider<CfgDataEventBridgeImpl> implProvider) {
    this.implProvider = implProvider;
  }

  @Override
  public CfgDataProgressSink get() {
    return provideCfgDataProgressSink(implProvider.get());
  }

  public static DomainModuleProviders_ProvideCfgDataProgressSinkFactory create(
      Provider<CfgDataEventBridgeImpl> implProvider) {
    return new DomainModuleProviders_ProvideCfgDataProgressSinkFactory(implProvider);
  }

  public static CfgDataProgressSink provideCfgDataProgressSink(CfgDataEventBridgeImpl impl) {
    // A null from the module method throws a NullPointerException instead of being returned.
    return Preconditions.checkNotNullFromProvides(DomainModuleProviders.INSTANCE.provideCfgDataProgressSink(impl));
  }
}

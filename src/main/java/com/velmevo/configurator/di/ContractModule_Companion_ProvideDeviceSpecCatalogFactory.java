/*
 * Produces a DeviceSpecCatalog for Dagger from a Context alone, via the companion's
 * provideDeviceSpecCatalog.
 */
package com.velmevo.configurator.di;

import android.content.Context;

import com.velmevo.configurator.domain.port.devspec.DeviceSpecCatalog;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ContractModule_Companion_ProvideDeviceSpecCatalogFactory implements Factory<DeviceSpecCatalog> {
  private final Provider<Context> contextProvider;

  private ContractModule_Companion_ProvideDeviceSpecCatalogFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DeviceSpecCatalog get() {
    // The Context is requested and the catalog built again on every get; this factory keeps no
    // copy.
    return provideDeviceSpecCatalog(contextProvider.get());
  }

  public static ContractModule_Companion_ProvideDeviceSpecCatalogFactory create(
      Provider<Context> contextProvider) {
    // create just wraps the provider; no Context is needed until get.
    return new ContractModule_Companion_ProvideDeviceSpecCatalogFactory(contextProvider);
  }

  public static DeviceSpecCatalog provideDeviceSpecCatalog(Context context) {
    // A null catalog from the companion method causes a NullPointerException instead of being
    // returned.
    return Preconditions.checkNotNullFromProvides(ContractModule.Companion.provideDeviceSpecCatalog(context));
  }
}

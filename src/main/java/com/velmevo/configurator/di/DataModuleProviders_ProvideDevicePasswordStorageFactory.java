/*
 * Supplies the DevicePasswordStorage binding by taking a Context from its provider and passing it
 * to DataModuleProviders.INSTANCE.provideDevicePasswordStorage. create() captures the provider
 * once, and each get() repeats the lookup because nothing is cached here.
 */
package com.velmevo.configurator.di;

import android.content.Context;

import com.velmevo.configurator.domain.repository.DevicePasswordStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModuleProviders_ProvideDevicePasswordStorageFactory implements Factory<DevicePasswordStorage> {
  private final Provider<Context> contextProvider;

  private DataModuleProviders_ProvideDevicePasswordStorageFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DevicePasswordStorage get() {
    return provideDevicePasswordStorage(contextProvider.get());
  }

  public static DataModuleProviders_ProvideDevicePasswordStorageFactory create(
      Provider<Context> contextProvider) {
    return new DataModuleProviders_ProvideDevicePasswordStorageFactory(contextProvider);
  }

  public static DevicePasswordStorage provideDevicePasswordStorage(Context context) {
    // checkNotNullFromProvides throws a NullPointerException rather than let a null storage reach
    // the graph.
    return Preconditions.checkNotNullFromProvides(DataModuleProviders.INSTANCE.provideDevicePasswordStorage(context));
  }
}

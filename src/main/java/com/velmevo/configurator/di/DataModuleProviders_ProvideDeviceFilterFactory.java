/*
 * Supplies a DeviceFilterRepository to Dagger, built from a Context by
 * DataModuleProviders.provideDeviceFilter.
 */
package com.velmevo.configurator.di;

import android.content.Context;

import com.velmevo.configurator.data.localRepository.DeviceFilterRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModuleProviders_ProvideDeviceFilterFactory implements Factory<DeviceFilterRepository> {
  private final Provider<Context> contextProvider;

  private DataModuleProviders_ProvideDeviceFilterFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DeviceFilterRepository get() {
    // Each get requests the Context and calls the module method again, so this factory does not
    // share one filter repository between calls.
    return provideDeviceFilter(contextProvider.get());
  }

  public static DataModuleProviders_ProvideDeviceFilterFactory create(
      Provider<Context> contextProvider) {
    return new DataModuleProviders_ProvideDeviceFilterFactory(contextProvider);
  }

  public static DeviceFilterRepository provideDeviceFilter(Context context) {
    // checkNotNullFromProvides throws a NullPointerException if that method returns null.
    return Preconditions.checkNotNullFromProvides(DataModuleProviders.INSTANCE.provideDeviceFilter(context));
  }
}

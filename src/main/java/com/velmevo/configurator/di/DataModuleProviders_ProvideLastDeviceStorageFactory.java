/*
 * Supplies the LastDeviceStorage by passing a Context from its provider to
 * DataModuleProviders.INSTANCE.provideLastDeviceStorage. The provider is fixed at create(), and
 * each get() repeats the call without caching.
 */
package com.velmevo.configurator.di;

import android.content.Context;

import com.velmevo.configurator.domain.repository.LastDeviceStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModuleProviders_ProvideLastDeviceStorageFactory implements Factory<LastDeviceStorage> {
  private final Provider<Context> contextProvider;

  private DataModuleProviders_ProvideLastDeviceStorageFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LastDeviceStorage get() {
    return provideLastDeviceStorage(contextProvider.get());
  }

  public static DataModuleProviders_ProvideLastDeviceStorageFactory create(
      Provider<Context> contextProvider) {
    return new DataModuleProviders_ProvideLastDeviceStorageFactory(contextProvider);
  }

  public static LastDeviceStorage provideLastDeviceStorage(Context context) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(DataModuleProviders.INSTANCE.provideLastDeviceStorage(context));
  }
}

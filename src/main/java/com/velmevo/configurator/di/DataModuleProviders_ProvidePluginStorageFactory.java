/*
 * Supplies the PluginStorageRepository by passing a Context from its provider to
 * DataModuleProviders.INSTANCE.providePluginStorage. The provider is fixed at create(), and each
 * get() repeats the call without caching.
 */
package com.velmevo.configurator.di;

import android.content.Context;

import com.velmevo.configurator.domain.repository.adapter.plugin.PluginStorageRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModuleProviders_ProvidePluginStorageFactory implements Factory<PluginStorageRepository> {
  private final Provider<Context> contextProvider;

  private DataModuleProviders_ProvidePluginStorageFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PluginStorageRepository get() {
    return providePluginStorage(contextProvider.get());
  }

  public static DataModuleProviders_ProvidePluginStorageFactory create(
      Provider<Context> contextProvider) {
    return new DataModuleProviders_ProvidePluginStorageFactory(contextProvider);
  }

  public static PluginStorageRepository providePluginStorage(Context context) {
    // A null storage from the module method raises a NullPointerException instead of reaching
    // callers.
    return Preconditions.checkNotNullFromProvides(DataModuleProviders.INSTANCE.providePluginStorage(context));
  }
}

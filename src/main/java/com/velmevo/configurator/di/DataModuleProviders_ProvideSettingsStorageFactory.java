package com.velmevo.configurator.di;

import android.content.Context;

import com.velmevo.configurator.data.storage.repository.SettingsStorage;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Creates a SettingsStorage from a Context on every get(). This class holds only the provider.
 */
public final class DataModuleProviders_ProvideSettingsStorageFactory implements Factory<SettingsStorage> {
  private final Provider<Context> contextProvider;

  private DataModuleProviders_ProvideSettingsStorageFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SettingsStorage get() {
    return provideSettingsStorage(contextProvider.get());
  }

  public static DataModuleProviders_ProvideSettingsStorageFactory create(
      Provider<Context> contextProvider) {
    return new DataModuleProviders_ProvideSettingsStorageFactory(contextProvider);
  }

  public static SettingsStorage provideSettingsStorage(Context context) {
    // NullPointerException is thrown if the module yields null.
    return Preconditions.checkNotNullFromProvides(DataModuleProviders.INSTANCE.provideSettingsStorage(context));
  }
}

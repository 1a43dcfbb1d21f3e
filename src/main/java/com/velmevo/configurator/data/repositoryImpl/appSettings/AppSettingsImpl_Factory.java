/*
 * Produces AppSettingsImpl objects backed by a SettingsStorage from a provider. The storage is
 * resolved lazily, only when get() is called rather than at create(). This means a provider that
 * cannot yet supply storage fails at the first request for settings, not at wiring time.
 */
package com.velmevo.configurator.data.repositoryImpl.appSettings;

import com.velmevo.configurator.data.storage.repository.SettingsStorage;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppSettingsImpl_Factory implements Factory<AppSettingsImpl> {
  private final Provider<SettingsStorage> settingsStorageProvider;

  private AppSettingsImpl_Factory(Provider<SettingsStorage> settingsStorageProvider) {
    this.settingsStorageProvider = settingsStorageProvider;
  }

  @Override
  public AppSettingsImpl get() {
    // Each call constructs a new AppSettingsImpl, so settings objects obtained separately are
    // distinct instances even when they wrap the same storage.
    return newInstance(settingsStorageProvider.get());
  }

  public static AppSettingsImpl_Factory create(Provider<SettingsStorage> settingsStorageProvider) {
    return new AppSettingsImpl_Factory(settingsStorageProvider);
  }

  public static AppSettingsImpl newInstance(SettingsStorage settingsStorage) {
    return new AppSettingsImpl(settingsStorage);
  }
}

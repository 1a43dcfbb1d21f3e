/*
 * Supplies an AuthProvider to Dagger by passing a KeycloakConfig, a Gson and a LoggerRepository
 * from their providers to DataModuleProviders.provideAuthProvider. The config arrives through its
 * own provider like the other two inputs, so this factory neither builds nor checks it.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.data.adapter.auth.KeycloakConfig;
import com.velmevo.configurator.domain.port.auth.AuthProvider;
import com.velmevo.configurator.domain.repository.LoggerRepository;
import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModuleProviders_ProvideAuthProviderFactory implements Factory<AuthProvider> {
  private final Provider<KeycloakConfig> configProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<LoggerRepository> logProvider;

  private DataModuleProviders_ProvideAuthProviderFactory(Provider<KeycloakConfig> configProvider,
      Provider<Gson> gsonProvider, Provider<LoggerRepository> logProvider) {
    this.configProvider = configProvider;
    this.gsonProvider = gsonProvider;
    this.logProvider = logProvider;
  }

  @Override
  public AuthProvider get() {
    // The three providers are read in the order config, gson, log on every call, and the resulting
    // AuthProvider is not cached here.
    return provideAuthProvider(configProvider.get(), gsonProvider.get(), logProvider.get());
  }

  public static DataModuleProviders_ProvideAuthProviderFactory create(
      Provider<KeycloakConfig> configProvider, Provider<Gson> gsonProvider,
      Provider<LoggerRepository> logProvider) {
    return new DataModuleProviders_ProvideAuthProviderFactory(configProvider, gsonProvider, logProvider);
  }

  public static AuthProvider provideAuthProvider(KeycloakConfig config, Gson gson,
      LoggerRepository log) {
    // A null AuthProvider from the module method raises a NullPointerException.
    return Preconditions.checkNotNullFromProvides(DataModuleProviders.INSTANCE.provideAuthProvider(config, gson, log));
  }
}

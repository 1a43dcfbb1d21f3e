/*
 * Supplies a TokenStorage by passing an Android Context and a LoggerRepository to
 * DataModuleProviders.INSTANCE.provideTokenStorage; each is taken from its provider at get time.
 */
package com.velmevo.configurator.di;

import android.content.Context;

import com.velmevo.configurator.domain.port.auth.TokenStorage;
import com.velmevo.configurator.domain.repository.LoggerRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModuleProviders_ProvideTokenStorageFactory implements Factory<TokenStorage> {
  private final Provider<Context> contextProvider;

  private final Provider<LoggerRepository> logProvider;

  private DataModuleProviders_ProvideTokenStorageFactory(Provider<Context> contextProvider,
      Provider<LoggerRepository> logProvider) {
    this.contextProvider = contextProvider;
    this.logProvider = logProvider;
  }

  @Override
  public TokenStorage get() {
    return provideTokenStorage(contextProvider.get(), logProvider.get());
  }

  public static DataModuleProviders_ProvideTokenStorageFactory create(
      Provider<Context> contextProvider, Provider<LoggerRepository> logProvider) {
    // create only stores the two providers, and neither is queried until get is called.
    return new DataModuleProviders_ProvideTokenStorageFactory(contextProvider, logProvider);
  }

  public static TokenStorage provideTokenStorage(Context context, LoggerRepository log) {
    // Throws a NullPointerException if the module returns null, so callers may use the storage
    // without a null check.
    return Preconditions.checkNotNullFromProvides(DataModuleProviders.INSTANCE.provideTokenStorage(context, log));
  }
}

/*
 * Supplies an AppLocaleRepository to Dagger, built from a Context by the
 * provideAppLocaleRepository method of the DataModuleProviders singleton instance.
 */
package com.velmevo.configurator.di;

import android.content.Context;

import com.velmevo.configurator.domain.repository.appSettings.AppLocaleRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModuleProviders_ProvideAppLocaleRepositoryFactory implements Factory<AppLocaleRepository> {
  private final Provider<Context> contextProvider;

  private DataModuleProviders_ProvideAppLocaleRepositoryFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppLocaleRepository get() {
    // The Context is fetched and the repository requested again on each get; nothing is cached in
    // this factory.
    return provideAppLocaleRepository(contextProvider.get());
  }

  public static DataModuleProviders_ProvideAppLocaleRepositoryFactory create(
      Provider<Context> contextProvider) {
    return new DataModuleProviders_ProvideAppLocaleRepositoryFactory(contextProvider);
  }

  public static AppLocaleRepository provideAppLocaleRepository(Context context) {
    // A null repository results in a NullPointerException rather than a null injection.
    return Preconditions.checkNotNullFromProvides(DataModuleProviders.INSTANCE.provideAppLocaleRepository(context));
  }
}

/*
 * Supplies the PermissionsCheckerRepository by passing a Context from its provider to
 * DataModuleProviders.INSTANCE.providePermissionsChecker. The provider is fixed at create(), and
 * each get() repeats the lookup without caching.
 */
package com.velmevo.configurator.di;

import android.content.Context;

import com.velmevo.configurator.domain.repository.permissions.PermissionsCheckerRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModuleProviders_ProvidePermissionsCheckerFactory implements Factory<PermissionsCheckerRepository> {
  private final Provider<Context> contextProvider;

  private DataModuleProviders_ProvidePermissionsCheckerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PermissionsCheckerRepository get() {
    return providePermissionsChecker(contextProvider.get());
  }

  public static DataModuleProviders_ProvidePermissionsCheckerFactory create(
      Provider<Context> contextProvider) {
    return new DataModuleProviders_ProvidePermissionsCheckerFactory(contextProvider);
  }

  public static PermissionsCheckerRepository providePermissionsChecker(Context context) {
    // The static method name differs from the bound type name; the null check throws a
    // NullPointerException on a null result.
    return Preconditions.checkNotNullFromProvides(DataModuleProviders.INSTANCE.providePermissionsChecker(context));
  }
}

/*
 * Supplies the KeycloakConfig binding with no inputs, so one stateless instance of the factory is
 * shared through a lazy holder class.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.data.adapter.auth.KeycloakConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataModuleProviders_ProvideKeycloakConfigFactory implements Factory<KeycloakConfig> {
  @Override
  public KeycloakConfig get() {
    // The factory is shared, but each get() calls provideKeycloakConfig again.
    return provideKeycloakConfig();
  }

  public static DataModuleProviders_ProvideKeycloakConfigFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static KeycloakConfig provideKeycloakConfig() {
    return Preconditions.checkNotNullFromProvides(DataModuleProviders.INSTANCE.provideKeycloakConfig());
  }

  /**
   * Initialised on the first create() call, and class initialisation guarantees this happens once
   * even across threads.
   */
  private static final class InstanceHolder {
    static final DataModuleProviders_ProvideKeycloakConfigFactory INSTANCE = new DataModuleProviders_ProvideKeycloakConfigFactory();
  }
}

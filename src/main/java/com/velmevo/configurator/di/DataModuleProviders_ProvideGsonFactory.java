/*
 * Supplies Gson with no inputs, so the factory holds no state and one shared instance of it is
 * kept in a lazy holder class.
 */
package com.velmevo.configurator.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataModuleProviders_ProvideGsonFactory implements Factory<Gson> {
  @Override
  public Gson get() {
    // Each get() still calls provideGson again; only the factory is shared, not the Gson it
    // returns.
    return provideGson();
  }

  public static DataModuleProviders_ProvideGsonFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Gson provideGson() {
    return Preconditions.checkNotNullFromProvides(DataModuleProviders.INSTANCE.provideGson());
  }

  /**
   * The holder is initialised only when create() first reads INSTANCE, and JVM class
   * initialisation makes that one-time creation thread-safe.
   */
  private static final class InstanceHolder {
    static final DataModuleProviders_ProvideGsonFactory INSTANCE = new DataModuleProviders_ProvideGsonFactory();
  }
}

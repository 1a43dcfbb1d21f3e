/*
 * Supplies the kotlin.time TimeSource chosen by the companion's provideTimeSource; with no inputs,
 * get just calls that method and rejects null.
 */
package com.velmevo.configurator.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlin.time.TimeSource;

public final class ContractModule_Companion_ProvideTimeSourceFactory implements Factory<TimeSource> {
  @Override
  public TimeSource get() {
    return provideTimeSource();
  }

  public static ContractModule_Companion_ProvideTimeSourceFactory create() {
    // Having no providers, one shared factory can serve all callers; Java builds the holder's
    // instance the first time create reads it.
    return InstanceHolder.INSTANCE;
  }

  public static TimeSource provideTimeSource() {
    return Preconditions.checkNotNullFromProvides(ContractModule.Companion.provideTimeSource());
  }

  private static final class InstanceHolder {
    static final ContractModule_Companion_ProvideTimeSourceFactory INSTANCE = new ContractModule_Companion_ProvideTimeSourceFactory();
  }
}

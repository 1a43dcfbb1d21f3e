/*
 * Supplies a TimeSource from DomainModuleProviders.INSTANCE.provideTimeSource, which takes no
 * inputs, so the factory holds no state and one shared instance serves every caller.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.usecase.auth.TimeSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DomainModuleProviders_ProvideTimeSourceFactory implements Factory<TimeSource> {
  @Override
  public TimeSource get() {
    return provideTimeSource();
  }

  public static DomainModuleProviders_ProvideTimeSourceFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static TimeSource provideTimeSource() {
    return Preconditions.checkNotNullFromProvides(DomainModuleProviders.INSTANCE.provideTimeSource());
  }

  /**
   * The holder class is initialised on the first call to create, which gives a lazily built
   * singleton without explicit locking.
   */
  private static final class InstanceHolder {
    static final DomainModuleProviders_ProvideTimeSourceFactory INSTANCE = new DomainModuleProviders_ProvideTimeSourceFactory();
  }
}

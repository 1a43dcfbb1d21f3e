/*
 * Supplies a CoroutineScope from DomainModuleProviders.INSTANCE.provideAppScope. That method takes
 * no inputs, so one shared factory instance serves every caller.
 */
package com.velmevo.configurator.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineScope;

public final class DomainModuleProviders_ProvideAppScopeFactory implements Factory<CoroutineScope> {
  @Override
  public CoroutineScope get() {
    return provideAppScope();
  }

  public static DomainModuleProviders_ProvideAppScopeFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CoroutineScope provideAppScope() {
    return Preconditions.checkNotNullFromProvides(DomainModuleProviders.INSTANCE.provideAppScope());
  }

  /**
   * The holder class is initialised on the first create call. That builds the single factory
   * lazily, and the JVM's class-initialisation rules make this thread-safe.
   */
  private static final class InstanceHolder {
    static final DomainModuleProviders_ProvideAppScopeFactory INSTANCE = new DomainModuleProviders_ProvideAppScopeFactory();
  }
}

/*
 * Supplies AppStateRepositoryImpl objects, which take no dependencies. One shared factory is
 * returned from create(), yet every get() call constructs a fresh repository.
 */
package com.velmevo.configurator.data.repositoryImpl;

import dagger.internal.Factory;

public final class AppStateRepositoryImpl_Factory implements Factory<AppStateRepositoryImpl> {
  @Override
  public AppStateRepositoryImpl get() {
    return newInstance();
  }

  public static AppStateRepositoryImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AppStateRepositoryImpl newInstance() {
    return new AppStateRepositoryImpl();
  }

  /**
   * Lazy holder: the JVM first initializes this nested class on the first create() call, which
   * makes the single factory construction thread-safe without locking.
   */
  private static final class InstanceHolder {
    static final AppStateRepositoryImpl_Factory INSTANCE = new AppStateRepositoryImpl_Factory();
  }
}

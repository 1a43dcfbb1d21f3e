/*
 * Supplies DevSpecNativeDataSourceImpl objects, which take no dependencies. create() hands out one
 * shared factory instance, while each get() call constructs a new data source.
 */
package com.velmevo.configurator.data.repositoryImpl.deviceSpecs;

import dagger.internal.Factory;

public final class DevSpecNativeDataSourceImpl_Factory implements Factory<DevSpecNativeDataSourceImpl> {
  @Override
  public DevSpecNativeDataSourceImpl get() {
    return newInstance();
  }

  public static DevSpecNativeDataSourceImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static DevSpecNativeDataSourceImpl newInstance() {
    return new DevSpecNativeDataSourceImpl();
  }

  /**
   * Loaded on the first create() call only, this holder lets the JVM build the shared factory
   * once, lazily and thread-safely.
   */
  private static final class InstanceHolder {
    static final DevSpecNativeDataSourceImpl_Factory INSTANCE = new DevSpecNativeDataSourceImpl_Factory();
  }
}

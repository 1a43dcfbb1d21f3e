/*
 * Supplies PluginContainerStoreImpl objects, which need no dependencies. create() always returns
 * one shared factory, while get() still builds a new store on every call.
 */
package com.velmevo.configurator.data.adapter.plugin;

import dagger.internal.Factory;

public final class PluginContainerStoreImpl_Factory implements Factory<PluginContainerStoreImpl> {
  @Override
  public PluginContainerStoreImpl get() {
    return newInstance();
  }

  public static PluginContainerStoreImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PluginContainerStoreImpl newInstance() {
    return new PluginContainerStoreImpl();
  }

  /**
   * The JVM loads this holder on the first create() call, so the shared factory is built lazily
   * and its construction runs only once, even across threads.
   */
  private static final class InstanceHolder {
    static final PluginContainerStoreImpl_Factory INSTANCE = new PluginContainerStoreImpl_Factory();
  }
}

/*
 * Supplies BleAdvertiseParserImpl objects that need no dependencies. create() returns a single
 * shared factory, but get() builds a new parser every time.
 */
package com.velmevo.configurator.data.repositoryImpl.ble;

import dagger.internal.Factory;

public final class BleAdvertiseParserImpl_Factory implements Factory<BleAdvertiseParserImpl> {
  @Override
  public BleAdvertiseParserImpl get() {
    return newInstance();
  }

  public static BleAdvertiseParserImpl_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static BleAdvertiseParserImpl newInstance() {
    return new BleAdvertiseParserImpl();
  }

  /**
   * The holder class is initialized on first access from create(), so the shared factory is
   * created lazily and thread-safely by JVM class loading.
   */
  private static final class InstanceHolder {
    static final BleAdvertiseParserImpl_Factory INSTANCE = new BleAdvertiseParserImpl_Factory();
  }
}

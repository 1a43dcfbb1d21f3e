/*
 * Exposes the BleScanViewModel KeyModule.provide method to Dagger as a Factory of Boolean. create
 * always returns the single instance held by InstanceHolder, and get() returns true.
 */
package com.velmevo.configurator.vms;

import dagger.internal.Factory;

public final class BleScanViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BleScanViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BleScanViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final BleScanViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BleScanViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Exposes KeyModule's true marker for MyFeedbackViewModel as a Dagger Factory of Boolean. create
 * always returns the one instance held by the nested class, which is built when first used.
 */
package com.velmevo.configurator.vms;

import dagger.internal.Factory;

public final class MyFeedbackViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive result of provide into a Boolean.
    return provide();
  }

  public static MyFeedbackViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MyFeedbackViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final MyFeedbackViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MyFeedbackViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

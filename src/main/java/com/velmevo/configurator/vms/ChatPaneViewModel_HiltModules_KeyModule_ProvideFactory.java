/*
 * Exposes the ChatPaneViewModel KeyModule.provide method to Dagger as a Factory of Boolean. create
 * returns the one lazily built instance held by InstanceHolder, and get() yields true.
 */
package com.velmevo.configurator.vms;

import dagger.internal.Factory;

public final class ChatPaneViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ChatPaneViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ChatPaneViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ChatPaneViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ChatPaneViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

/*
 * Supplies the KeyModule map value for PluginNavigationViewModel as a Factory<Boolean>. Both get()
 * and the static provide() return KeyModule.provide(), which is true, and get() boxes it. The
 * factory has no state, so create() returns one shared instance kept in InstanceHolder.
 */
package com.velmevo.configurator.vms;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class PluginNavigationViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PluginNavigationViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PluginNavigationViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final PluginNavigationViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PluginNavigationViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}

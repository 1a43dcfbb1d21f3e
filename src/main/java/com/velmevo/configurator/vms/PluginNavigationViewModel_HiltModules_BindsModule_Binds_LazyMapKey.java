/*
 * Holds the lazy key text for the BindsModule entry, which must equal PluginNavigationViewModel's
 * fully qualified class name.
 */
package com.velmevo.configurator.vms;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PluginNavigationViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static PluginNavigationViewModel keepFieldType;

  public static String lazyClassKeyName = "com.velmevo.configurator.vms.PluginNavigationViewModel";
}

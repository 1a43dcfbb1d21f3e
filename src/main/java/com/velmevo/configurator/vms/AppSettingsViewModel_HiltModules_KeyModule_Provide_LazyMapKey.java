/*
 * Holds AppSettingsViewModel's class name as text for the KeyModule entry, next to a field of that
 * type.
 */
package com.velmevo.configurator.vms;

public final class AppSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AppSettingsViewModel keepFieldType;

  public static String lazyClassKeyName = "com.velmevo.configurator.vms.AppSettingsViewModel";
}

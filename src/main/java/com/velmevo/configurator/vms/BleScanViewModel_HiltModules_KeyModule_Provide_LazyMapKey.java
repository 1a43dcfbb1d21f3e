/*
 * Holds BleScanViewModel's class name as text for the KeyModule entry, plus a field of that type.
 */
package com.velmevo.configurator.vms;

public final class BleScanViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static BleScanViewModel keepFieldType;

  public static String lazyClassKeyName = "com.velmevo.configurator.vms.BleScanViewModel";
}

/*
 * Holds the class name used as DeviceViewModel's key in the marker map.
 */
package com.velmevo.configurator.vms;

public final class DeviceViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static DeviceViewModel keepFieldType;

  public static String lazyClassKeyName = "com.velmevo.configurator.vms.DeviceViewModel";
}

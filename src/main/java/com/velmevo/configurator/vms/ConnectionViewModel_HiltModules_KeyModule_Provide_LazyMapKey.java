/*
 * Holds the class name that keys ConnectionViewModel in the marker map.
 */
package com.velmevo.configurator.vms;

public final class ConnectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ConnectionViewModel keepFieldType;

  public static String lazyClassKeyName = "com.velmevo.configurator.vms.ConnectionViewModel";
}

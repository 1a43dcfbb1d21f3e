/*
 * Holds the class name that keys ConnectionViewModel in the bound ViewModel map.
 */
package com.velmevo.configurator.vms;

public final class ConnectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ConnectionViewModel keepFieldType;

  public static String lazyClassKeyName = "com.velmevo.configurator.vms.ConnectionViewModel";
}

/*
 * Holds the lazy key text for the KeyModule entry, which must equal RemoteDeviceViewModel's fully
 * qualified class name.
 */
package com.velmevo.configurator.vms;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RemoteDeviceViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static RemoteDeviceViewModel keepFieldType;

  public static String lazyClassKeyName = "com.velmevo.configurator.vms.RemoteDeviceViewModel";
}

/*
 * Holds the lazy key text for the KeyModule entry, which must equal RemoteFleetViewModel's fully
 * qualified name.
 */
package com.velmevo.configurator.vms;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RemoteFleetViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static RemoteFleetViewModel keepFieldType;

  public static String lazyClassKeyName = "com.velmevo.configurator.vms.RemoteFleetViewModel";
}

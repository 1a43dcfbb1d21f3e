/*
 * Holds the lazy key text for the BindsModule entry, which must equal NotificationViewModel's
 * fully qualified class name.
 */
package com.velmevo.configurator.vms;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NotificationViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static NotificationViewModel keepFieldType;

  public static String lazyClassKeyName = "com.velmevo.configurator.vms.NotificationViewModel";
}

/*
 * Holds ChatPaneViewModel's class name as a string, next to a field of that type.
 */
package com.velmevo.configurator.vms;

public final class ChatPaneViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ChatPaneViewModel keepFieldType;

  public static String lazyClassKeyName = "com.velmevo.configurator.vms.ChatPaneViewModel";
}

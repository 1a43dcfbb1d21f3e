/*
 * Holds the class name that serves as ChatViewModel's key in the bound map.
 */
package com.velmevo.configurator.vms;

public final class ChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static ChatViewModel keepFieldType;

  public static String lazyClassKeyName = "com.velmevo.configurator.vms.ChatViewModel";
}

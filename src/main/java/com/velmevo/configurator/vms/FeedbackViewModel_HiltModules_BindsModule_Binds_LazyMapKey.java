/*
 * Holds the class name that keys FeedbackViewModel in the bound ViewModel map.
 */
package com.velmevo.configurator.vms;

public final class FeedbackViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static FeedbackViewModel keepFieldType;

  public static String lazyClassKeyName = "com.velmevo.configurator.vms.FeedbackViewModel";
}

/*
 * Holds the class name that keys FeedbackViewModel in the marker map.
 */
package com.velmevo.configurator.vms;

public final class FeedbackViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static FeedbackViewModel keepFieldType;

  public static String lazyClassKeyName = "com.velmevo.configurator.vms.FeedbackViewModel";
}

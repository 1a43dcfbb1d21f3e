/*
 * Holds the class name that keys MyFeedbackViewModel in the marker map.
 */
package com.velmevo.configurator.vms;

public final class MyFeedbackViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static MyFeedbackViewModel keepFieldType;

  public static String lazyClassKeyName = "com.velmevo.configurator.vms.MyFeedbackViewModel";
}

/*
 * Holds the class name that keys MyFeedbackViewModel in the bound ViewModel map.
 */
package com.velmevo.configurator.vms;

public final class MyFeedbackViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static MyFeedbackViewModel keepFieldType;

  public static String lazyClassKeyName = "com.velmevo.configurator.vms.MyFeedbackViewModel";
}

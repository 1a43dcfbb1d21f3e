/*
 * Stores AuthViewModel's class name as text, alongside a field of that type.
 */
package com.velmevo.configurator.vms;

public final class AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static AuthViewModel keepFieldType;

  public static String lazyClassKeyName = "com.velmevo.configurator.vms.AuthViewModel";
}

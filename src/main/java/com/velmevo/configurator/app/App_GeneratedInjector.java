/*
 * Declares the single method through which a component fills App's injected fields.
 */
package com.velmevo.configurator.app;

public interface App_GeneratedInjector {
  void injectApp(App app);
}

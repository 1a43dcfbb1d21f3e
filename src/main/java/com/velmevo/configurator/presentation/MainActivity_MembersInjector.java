/*
 * Fills the two injected fields of an existing MainActivity. injectMembers gets a
 * PluginViewRegistry and an AndroidFileDialogs from their providers and hands them to the static
 * setters. The setters assign the activity's fields directly, so those fields must be visible from
 * this package.
 */
package com.velmevo.configurator.presentation;

import com.velmevo.configurator.plugin.AndroidFileDialogs;
import com.velmevo.configurator.plugin.PluginViewRegistry;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<PluginViewRegistry> pluginViewRegistryProvider;

  private final Provider<AndroidFileDialogs> fileDialogsProvider;

  private MainActivity_MembersInjector(Provider<PluginViewRegistry> pluginViewRegistryProvider,
      Provider<AndroidFileDialogs> fileDialogsProvider) {
    this.pluginViewRegistryProvider = pluginViewRegistryProvider;
    this.fileDialogsProvider = fileDialogsProvider;
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // The registry is set before the file dialogs. Neither setter checks for null, so a provider
    // that returns null leaves that field null.
    injectPluginViewRegistry(instance, pluginViewRegistryProvider.get());
    injectFileDialogs(instance, fileDialogsProvider.get());
  }

  public static MembersInjector<MainActivity> create(
      Provider<PluginViewRegistry> pluginViewRegistryProvider,
      Provider<AndroidFileDialogs> fileDialogsProvider) {
    return new MainActivity_MembersInjector(pluginViewRegistryProvider, fileDialogsProvider);
  }

  public static void injectPluginViewRegistry(MainActivity instance,
      PluginViewRegistry pluginViewRegistry) {
    instance.pluginViewRegistry = pluginViewRegistry;
  }

  public static void injectFileDialogs(MainActivity instance, AndroidFileDialogs fileDialogs) {
    instance.fileDialogs = fileDialogs;
  }
}

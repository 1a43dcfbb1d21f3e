/*
 * Builds PluginViewRegistry objects for Dagger. It pulls a PluginViewRepository from the stored
 * provider and passes it through newInstance to the constructor.
 */
package com.velmevo.configurator.plugin;

import com.velmevo.configurator.data.localRepository.adapter.plugin.PluginViewRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PluginViewRegistry_Factory implements Factory<PluginViewRegistry> {
  private final Provider<PluginViewRepository> viewsProvider;

  private PluginViewRegistry_Factory(Provider<PluginViewRepository> viewsProvider) {
    this.viewsProvider = viewsProvider;
  }

  @Override
  public PluginViewRegistry get() {
    // The repository is fetched from the provider on each get(). Whether several registries share
    // one repository therefore depends on how that provider is scoped, not on this factory.
    return newInstance(viewsProvider.get());
  }

  public static PluginViewRegistry_Factory create(Provider<PluginViewRepository> viewsProvider) {
    return new PluginViewRegistry_Factory(viewsProvider);
  }

  public static PluginViewRegistry newInstance(PluginViewRepository views) {
    return new PluginViewRegistry(views);
  }
}

/*
 * Produces PluginViewImpl objects connected to a PluginContainerStoreRepository taken from a
 * provider. The provider is read only when get() runs, so each new view receives whatever store
 * the provider hands out at that time. Whether two views share a store depends entirely on that
 * provider, not on this factory.
 */
package com.velmevo.configurator.data.adapter.plugin;

import com.velmevo.configurator.data.localRepository.adapter.plugin.PluginContainerStoreRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PluginViewImpl_Factory implements Factory<PluginViewImpl> {
  private final Provider<PluginContainerStoreRepository> storeProvider;

  private PluginViewImpl_Factory(Provider<PluginContainerStoreRepository> storeProvider) {
    this.storeProvider = storeProvider;
  }

  @Override
  public PluginViewImpl get() {
    return newInstance(storeProvider.get());
  }

  public static PluginViewImpl_Factory create(
      Provider<PluginContainerStoreRepository> storeProvider) {
    return new PluginViewImpl_Factory(storeProvider);
  }

  /**
   * Builds a view from a store that is already resolved; get() delegates here after querying the
   * provider.
   */
  public static PluginViewImpl newInstance(PluginContainerStoreRepository store) {
    return new PluginViewImpl(store);
  }
}

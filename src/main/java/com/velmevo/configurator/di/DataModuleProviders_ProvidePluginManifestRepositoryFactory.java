/*
 * Supplies the PluginManifestRepository from an Android Context and a GsonRepository, forwarding
 * both to DataModuleProviders.INSTANCE.providePluginManifestRepository. create() captures the two
 * providers. Each get() resolves them, Context first, and delegates without caching.
 */
package com.velmevo.configurator.di;

import android.content.Context;

import com.velmevo.configurator.domain.repository.adapter.plugin.PluginManifestRepository;
import com.velmevo.configurator.domain.repository.gson.GsonRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModuleProviders_ProvidePluginManifestRepositoryFactory implements Factory<PluginManifestRepository> {
  private final Provider<Context> contextProvider;

  /**
   * Takes the GsonRepository abstraction, the same type the plugin container manager receives,
   * rather than a raw Gson.
   */
  private final Provider<GsonRepository> gsonProvider;

  private DataModuleProviders_ProvidePluginManifestRepositoryFactory(
      Provider<Context> contextProvider, Provider<GsonRepository> gsonProvider) {
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public PluginManifestRepository get() {
    return providePluginManifestRepository(contextProvider.get(), gsonProvider.get());
  }

  public static DataModuleProviders_ProvidePluginManifestRepositoryFactory create(
      Provider<Context> contextProvider, Provider<GsonRepository> gsonProvider) {
    return new DataModuleProviders_ProvidePluginManifestRepositoryFactory(contextProvider, gsonProvider);
  }

  public static PluginManifestRepository providePluginManifestRepository(Context context,
      GsonRepository gson) {
    // checkNotNullFromProvides turns a null repository into a NullPointerException at injection
    // time.
    return Preconditions.checkNotNullFromProvides(DataModuleProviders.INSTANCE.providePluginManifestRepository(context, gson));
  }
}

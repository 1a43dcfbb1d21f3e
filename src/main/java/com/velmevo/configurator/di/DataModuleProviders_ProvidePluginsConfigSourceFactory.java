/*
 * Supplies a PluginsConfigSource to the dependency graph. It pulls a Context, a Gson and a
 * LoggerRepository from their providers and hands them to
 * DataModuleProviders.INSTANCE.providePluginsConfigSource. The graph builds the factory through
 * create and calls get whenever it needs the value. The static method lets callers that already
 * hold the three arguments skip the providers.
 */
package com.velmevo.configurator.di;

import android.content.Context;

import com.velmevo.configurator.domain.port.plugin.PluginsConfigSource;
import com.velmevo.configurator.domain.repository.LoggerRepository;
import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModuleProviders_ProvidePluginsConfigSourceFactory implements Factory<PluginsConfigSource> {
  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<LoggerRepository> logProvider;

  private DataModuleProviders_ProvidePluginsConfigSourceFactory(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider, Provider<LoggerRepository> logProvider) {
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
    this.logProvider = logProvider;
  }

  @Override
  public PluginsConfigSource get() {
    // Java evaluates arguments left to right, so the context provider is queried first, then Gson,
    // then the logger. All three get calls run again on every call to this method.
    return providePluginsConfigSource(contextProvider.get(), gsonProvider.get(), logProvider.get());
  }

  public static DataModuleProviders_ProvidePluginsConfigSourceFactory create(
      Provider<Context> contextProvider, Provider<Gson> gsonProvider,
      Provider<LoggerRepository> logProvider) {
    return new DataModuleProviders_ProvidePluginsConfigSourceFactory(contextProvider, gsonProvider, logProvider);
  }

  public static PluginsConfigSource providePluginsConfigSource(Context context, Gson gson,
      LoggerRepository log) {
    return Preconditions.checkNotNullFromProvides(DataModuleProviders.INSTANCE.providePluginsConfigSource(context, gson, log));
  }
}

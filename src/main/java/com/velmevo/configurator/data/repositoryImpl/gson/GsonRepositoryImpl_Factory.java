/*
 * Creates GsonRepositoryImpl objects around a Gson instance supplied by a provider. The Gson is
 * fetched on each get() call, so whether repositories share one configured Gson depends on that
 * provider, not on this factory.
 */
package com.velmevo.configurator.data.repositoryImpl.gson;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GsonRepositoryImpl_Factory implements Factory<GsonRepositoryImpl> {
  private final Provider<Gson> gsonProvider;

  private GsonRepositoryImpl_Factory(Provider<Gson> gsonProvider) {
    this.gsonProvider = gsonProvider;
  }

  @Override
  public GsonRepositoryImpl get() {
    return newInstance(gsonProvider.get());
  }

  public static GsonRepositoryImpl_Factory create(Provider<Gson> gsonProvider) {
    return new GsonRepositoryImpl_Factory(gsonProvider);
  }

  /**
   * Shared construction step used by get() and by callers that already hold a Gson.
   */
  public static GsonRepositoryImpl newInstance(Gson gson) {
    return new GsonRepositoryImpl(gson);
  }
}

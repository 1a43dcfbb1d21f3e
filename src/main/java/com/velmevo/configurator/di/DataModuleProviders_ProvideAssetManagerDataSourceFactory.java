/*
 * Supplies an AssetManagerDataSourceRepository to Dagger from a Context, using
 * DataModuleProviders.INSTANCE.provideAssetManagerDataSource.
 */
package com.velmevo.configurator.di;

import android.content.Context;

import com.velmevo.configurator.data.localRepository.AssetManagerDataSourceRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModuleProviders_ProvideAssetManagerDataSourceFactory implements Factory<AssetManagerDataSourceRepository> {
  private final Provider<Context> contextProvider;

  private DataModuleProviders_ProvideAssetManagerDataSourceFactory(
      Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AssetManagerDataSourceRepository get() {
    // Every call asks the Context provider and the module method again; this factory holds no
    // repository of its own.
    return provideAssetManagerDataSource(contextProvider.get());
  }

  public static DataModuleProviders_ProvideAssetManagerDataSourceFactory create(
      Provider<Context> contextProvider) {
    // create only captures the provider; the Context is not requested until get.
    return new DataModuleProviders_ProvideAssetManagerDataSourceFactory(contextProvider);
  }

  public static AssetManagerDataSourceRepository provideAssetManagerDataSource(Context context) {
    // checkNotNullFromProvides throws a NullPointerException if the module method yields null.
    return Preconditions.checkNotNullFromProvides(DataModuleProviders.INSTANCE.provideAssetManagerDataSource(context));
  }
}

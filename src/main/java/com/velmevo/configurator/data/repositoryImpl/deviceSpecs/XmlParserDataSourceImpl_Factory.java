/*
 * Builds an XmlParserDataSourceImpl that reads through an AssetManagerDataSourceRepository
 * obtained from a provider. The provider is kept from create() and consulted only inside get(), so
 * every request yields a new parser source bound to whichever asset repository the provider
 * returns then.
 */
package com.velmevo.configurator.data.repositoryImpl.deviceSpecs;

import com.velmevo.configurator.data.localRepository.AssetManagerDataSourceRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class XmlParserDataSourceImpl_Factory implements Factory<XmlParserDataSourceImpl> {
  private final Provider<AssetManagerDataSourceRepository> assetManagerDataSourceProvider;

  private XmlParserDataSourceImpl_Factory(
      Provider<AssetManagerDataSourceRepository> assetManagerDataSourceProvider) {
    this.assetManagerDataSourceProvider = assetManagerDataSourceProvider;
  }

  @Override
  public XmlParserDataSourceImpl get() {
    // Deferring the provider lookup to this point means an asset repository that is costly or not
    // yet ready is not touched until a parser is actually requested.
    return newInstance(assetManagerDataSourceProvider.get());
  }

  public static XmlParserDataSourceImpl_Factory create(
      Provider<AssetManagerDataSourceRepository> assetManagerDataSourceProvider) {
    return new XmlParserDataSourceImpl_Factory(assetManagerDataSourceProvider);
  }

  /**
   * Direct path for an asset repository that is already resolved; get() delegates here.
   */
  public static XmlParserDataSourceImpl newInstance(
      AssetManagerDataSourceRepository assetManagerDataSource) {
    return new XmlParserDataSourceImpl(assetManagerDataSource);
  }
}

/*
 * Dagger Factory that builds a DevSpecPluginBridgeRepository from five dependencies: the
 * device-spec native data source, its parameter parser, app state, the logger and a
 * CoroutineScope. get resolves every provider and delegates to the static
 * provideDevSpecPluginBridge. That method calls DomainModuleProviders.INSTANCE and turns a null
 * result into an exception. The private constructor leaves create as the only way to build the
 * factory.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.repository.AppStateRepository;
import com.velmevo.configurator.domain.repository.LoggerRepository;
import com.velmevo.configurator.domain.repository.adapter.plugin.DevSpecPluginBridgeRepository;
import com.velmevo.configurator.domain.repository.deviceSpecs.DevSpecNativeDataSourceRepository;
import com.velmevo.configurator.domain.repository.deviceSpecs.DevSpecParamsParserRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class DomainModuleProviders_ProvideDevSpecPluginBridgeFactory implements Factory<DevSpecPluginBridgeRepository> {
  private final Provider<DevSpecNativeDataSourceRepository> devSpecProvider;

  private final Provider<DevSpecParamsParserRepository> paramsParserProvider;

  private final Provider<AppStateRepository> appStateProvider;

  private final Provider<LoggerRepository> logProvider;

  /**
   * Supplies the CoroutineScope that goes to the module method as its fifth argument. This class
   * only passes the scope along and never launches or cancels work in it.
   */
  private final Provider<CoroutineScope> scopeProvider;

  private DomainModuleProviders_ProvideDevSpecPluginBridgeFactory(
      Provider<DevSpecNativeDataSourceRepository> devSpecProvider,
      Provider<DevSpecParamsParserRepository> paramsParserProvider,
      Provider<AppStateRepository> appStateProvider, Provider<LoggerRepository> logProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.devSpecProvider = devSpecProvider;
    this.paramsParserProvider = paramsParserProvider;
    this.appStateProvider = appStateProvider;
    this.logProvider = logProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public DevSpecPluginBridgeRepository get() {
    // Providers are queried in the module method's parameter order each time get runs, and nothing
    // is cached here. A second call builds a new bridge unless the supplied providers or the
    // module method reuse instances.
    return provideDevSpecPluginBridge(devSpecProvider.get(), paramsParserProvider.get(), appStateProvider.get(), logProvider.get(), scopeProvider.get());
  }

  public static DomainModuleProviders_ProvideDevSpecPluginBridgeFactory create(
      Provider<DevSpecNativeDataSourceRepository> devSpecProvider,
      Provider<DevSpecParamsParserRepository> paramsParserProvider,
      Provider<AppStateRepository> appStateProvider, Provider<LoggerRepository> logProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new DomainModuleProviders_ProvideDevSpecPluginBridgeFactory(devSpecProvider, paramsParserProvider, appStateProvider, logProvider, scopeProvider);
  }

  public static DevSpecPluginBridgeRepository provideDevSpecPluginBridge(
      DevSpecNativeDataSourceRepository devSpec, DevSpecParamsParserRepository paramsParser,
      AppStateRepository appState, LoggerRepository log, CoroutineScope scope) {
    // Because it is static, it can also be called directly with arguments that are already
    // resolved, bypassing the providers. A null from the module method becomes a
    // NullPointerException here instead of reaching the code that injects the bridge.
    return Preconditions.checkNotNullFromProvides(DomainModuleProviders.INSTANCE.provideDevSpecPluginBridge(devSpec, paramsParser, appState, log, scope));
  }
}

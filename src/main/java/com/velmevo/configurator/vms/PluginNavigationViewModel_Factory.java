/*
 * Builds PluginNavigationViewModel objects for Dagger from thirteen dependencies. create() only
 * stores one provider per dependency; each get() resolves all thirteen at that moment and passes
 * them to newInstance(), which calls the view model constructor. The fields, the private
 * constructor, create() and newInstance() all keep one fixed argument order, and that order must
 * match the view model constructor's parameters. Adding or removing a dependency therefore means
 * changing all four places together.
 */
package com.velmevo.configurator.vms;

import com.velmevo.configurator.domain.port.plugin.PluginUiState;
import com.velmevo.configurator.domain.port.plugin.PluginsConfigSource;
import com.velmevo.configurator.domain.repository.LoggerRepository;
import com.velmevo.configurator.domain.usecase.adapter.plugin.ActivatePluginUseCase;
import com.velmevo.configurator.domain.usecase.adapter.plugin.DestroyPluginsUseCase;
import com.velmevo.configurator.domain.usecase.adapter.plugin.InitPluginContainersUseCase;
import com.velmevo.configurator.domain.usecase.adapter.plugin.LoadPluginManifestsUseCase;
import com.velmevo.configurator.domain.usecase.adapter.plugin.StartEventBridgesUseCase;
import com.velmevo.configurator.domain.usecase.adapter.plugin.StopEventBridgesUseCase;
import com.velmevo.configurator.domain.usecase.plugin.BuildNavEntries;
import com.velmevo.configurator.domain.usecase.plugin.ObserveConnectionTransport;
import com.velmevo.configurator.domain.usecase.plugin.ObserveDeviceFamily;
import com.velmevo.configurator.plugin.PluginReadySource;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class PluginNavigationViewModel_Factory implements Factory<PluginNavigationViewModel> {
  // The thirteen provider fields follow the constructor's parameter order. None of them is
  // resolved until get() runs, so a dependency that cannot be built makes get() fail, not
  // create().
  private final Provider<LoadPluginManifestsUseCase> loadManifestsProvider;

  private final Provider<PluginsConfigSource> pluginsConfigProvider;

  private final Provider<BuildNavEntries> buildNavEntriesProvider;

  private final Provider<ObserveDeviceFamily> observeDeviceFamilyProvider;

  private final Provider<ObserveConnectionTransport> observeTransportProvider;

  private final Provider<InitPluginContainersUseCase> initContainersProvider;

  private final Provider<ActivatePluginUseCase> activatePluginProvider;

  private final Provider<DestroyPluginsUseCase> destroyPluginsProvider;

  private final Provider<StartEventBridgesUseCase> startEventBridgesProvider;

  private final Provider<StopEventBridgesUseCase> stopEventBridgesProvider;

  private final Provider<PluginReadySource> pluginReadyProvider;

  private final Provider<PluginUiState> uiStateProvider;

  private final Provider<LoggerRepository> logProvider;

  // Kept private so instances come only through create(). It stores each provider as passed, with
  // no null checks, so a null provider only shows up when get() calls it.
  private PluginNavigationViewModel_Factory(Provider<LoadPluginManifestsUseCase> loadManifestsProvider,
      Provider<PluginsConfigSource> pluginsConfigProvider,
      Provider<BuildNavEntries> buildNavEntriesProvider,
      Provider<ObserveDeviceFamily> observeDeviceFamilyProvider,
      Provider<ObserveConnectionTransport> observeTransportProvider,
      Provider<InitPluginContainersUseCase> initContainersProvider,
      Provider<ActivatePluginUseCase> activatePluginProvider,
      Provider<DestroyPluginsUseCase> destroyPluginsProvider,
      Provider<StartEventBridgesUseCase> startEventBridgesProvider,
      Provider<StopEventBridgesUseCase> stopEventBridgesProvider,
      Provider<PluginReadySource> pluginReadyProvider, Provider<PluginUiState> uiStateProvider,
      Provider<LoggerRepository> logProvider) {
    this.loadManifestsProvider = loadManifestsProvider;
    this.pluginsConfigProvider = pluginsConfigProvider;
    this.buildNavEntriesProvider = buildNavEntriesProvider;
    this.observeDeviceFamilyProvider = observeDeviceFamilyProvider;
    this.observeTransportProvider = observeTransportProvider;
    this.initContainersProvider = initContainersProvider;
    this.activatePluginProvider = activatePluginProvider;
    this.destroyPluginsProvider = destroyPluginsProvider;
    this.startEventBridgesProvider = startEventBridgesProvider;
    this.stopEventBridgesProvider = stopEventBridgesProvider;
    this.pluginReadyProvider = pluginReadyProvider;
    this.uiStateProvider = uiStateProvider;
    this.logProvider = logProvider;
  }

  @Override
  public PluginNavigationViewModel get() {
    // Java evaluates arguments left to right, so the providers are asked in field order, from
    // loadManifestsProvider to logProvider. If one throws, the later ones are never asked and no
    // view model is built. Every call makes a new view model and performs thirteen provider
    // lookups.
    return newInstance(loadManifestsProvider.get(), pluginsConfigProvider.get(), buildNavEntriesProvider.get(), observeDeviceFamilyProvider.get(), observeTransportProvider.get(), initContainersProvider.get(), activatePluginProvider.get(), destroyPluginsProvider.get(), startEventBridgesProvider.get(), stopEventBridgesProvider.get(), pluginReadyProvider.get(), uiStateProvider.get(), logProvider.get());
  }

  // Arguments are positional. Because every parameter here has a distinct type, passing providers
  // in the wrong order fails to compile instead of wiring the wrong dependency.
  public static PluginNavigationViewModel_Factory create(
      Provider<LoadPluginManifestsUseCase> loadManifestsProvider,
      Provider<PluginsConfigSource> pluginsConfigProvider,
      Provider<BuildNavEntries> buildNavEntriesProvider,
      Provider<ObserveDeviceFamily> observeDeviceFamilyProvider,
      Provider<ObserveConnectionTransport> observeTransportProvider,
      Provider<InitPluginContainersUseCase> initContainersProvider,
      Provider<ActivatePluginUseCase> activatePluginProvider,
      Provider<DestroyPluginsUseCase> destroyPluginsProvider,
      Provider<StartEventBridgesUseCase> startEventBridgesProvider,
      Provider<StopEventBridgesUseCase> stopEventBridgesProvider,
      Provider<PluginReadySource> pluginReadyProvider,
      Provider<PluginUiState> uiStateProvider, Provider<LoggerRepository> logProvider) {
    return new PluginNavigationViewModel_Factory(loadManifestsProvider, pluginsConfigProvider, buildNavEntriesProvider, observeDeviceFamilyProvider, observeTransportProvider, initContainersProvider, activatePluginProvider, destroyPluginsProvider, startEventBridgesProvider, stopEventBridgesProvider, pluginReadyProvider, uiStateProvider, logProvider);
  }

  // Builds the view model straight from already resolved dependencies, without providers, and
  // passes them to the constructor in the same order.
  public static PluginNavigationViewModel newInstance(LoadPluginManifestsUseCase loadManifests,
      PluginsConfigSource pluginsConfig, BuildNavEntries buildNavEntries,
      ObserveDeviceFamily observeDeviceFamily, ObserveConnectionTransport observeTransport,
      InitPluginContainersUseCase initContainers, ActivatePluginUseCase activatePlugin,
      DestroyPluginsUseCase destroyPlugins, StartEventBridgesUseCase startEventBridges,
      StopEventBridgesUseCase stopEventBridges, PluginReadySource pluginReadySource,
      PluginUiState uiState, LoggerRepository log) {
    return new PluginNavigationViewModel(loadManifests, pluginsConfig, buildNavEntries, observeDeviceFamily, observeTransport, initContainers, activatePlugin, destroyPlugins, startEventBridges, stopEventBridges, pluginReadySource, uiState, log);
  }
}

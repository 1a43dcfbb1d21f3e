/*
 * Assembles FeedbackDiagnostics from four inputs: app state, the plugin container manager, the
 * auth session and the file log sink. create() captures the four providers and they stay fixed for
 * the factory's life. get() pulls one value from each and hands them to
 * DataModuleProviders.INSTANCE.provideFeedbackDiagnostics in that same order. The static
 * provideFeedbackDiagnostics method can also be called with existing objects, which skips the
 * providers entirely.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.data.adapter.log.FileLogSink;
import com.velmevo.configurator.domain.port.auth.AuthSession;
import com.velmevo.configurator.domain.port.feedback.FeedbackDiagnostics;
import com.velmevo.configurator.domain.repository.AppStateRepository;
import com.velmevo.configurator.domain.repository.adapter.plugin.pluginContainer.PluginContainerManagerRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModuleProviders_ProvideFeedbackDiagnosticsFactory implements Factory<FeedbackDiagnostics> {
  private final Provider<AppStateRepository> appStateProvider;

  private final Provider<PluginContainerManagerRepository> pluginsProvider;

  private final Provider<AuthSession> sessionProvider;

  /**
   * Asks for the concrete FileLogSink class rather than an interface, the same type
   * DataModuleProviders_ProvideFileLogSinkFactory produces.
   */
  private final Provider<FileLogSink> logsProvider;

  private DataModuleProviders_ProvideFeedbackDiagnosticsFactory(
      Provider<AppStateRepository> appStateProvider,
      Provider<PluginContainerManagerRepository> pluginsProvider,
      Provider<AuthSession> sessionProvider, Provider<FileLogSink> logsProvider) {
    this.appStateProvider = appStateProvider;
    this.pluginsProvider = pluginsProvider;
    this.sessionProvider = sessionProvider;
    this.logsProvider = logsProvider;
  }

  @Override
  public FeedbackDiagnostics get() {
    // Every call resolves all four providers again; whether that yields new objects or shared ones
    // depends on how each dependency is bound, not on this class.
    return provideFeedbackDiagnostics(appStateProvider.get(), pluginsProvider.get(), sessionProvider.get(), logsProvider.get());
  }

  public static DataModuleProviders_ProvideFeedbackDiagnosticsFactory create(
      Provider<AppStateRepository> appStateProvider,
      Provider<PluginContainerManagerRepository> pluginsProvider,
      Provider<AuthSession> sessionProvider, Provider<FileLogSink> logsProvider) {
    return new DataModuleProviders_ProvideFeedbackDiagnosticsFactory(appStateProvider, pluginsProvider, sessionProvider, logsProvider);
  }

  public static FeedbackDiagnostics provideFeedbackDiagnostics(AppStateRepository appState,
      PluginContainerManagerRepository plugins, AuthSession session, FileLogSink logs) {
    // A null result from the module method throws a NullPointerException instead of entering the
    // graph.
    return Preconditions.checkNotNullFromProvides(DataModuleProviders.INSTANCE.provideFeedbackDiagnostics(appState, plugins, session, logs));
  }
}

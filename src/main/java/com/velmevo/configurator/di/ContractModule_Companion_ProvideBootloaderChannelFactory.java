/*
 * Supplies BootloaderChannel through the companion object of ContractModule, unlike the chat
 * factories, which call ChatModule.INSTANCE. get() resolves an Android Context, a
 * ConnectionManagerRepository, a CoroutineScope, a LoggerRepository and ForegroundActivities in
 * that order and forwards them to provideBootloaderChannel. The module's result is null-checked
 * before it enters the graph.
 */
package com.velmevo.configurator.di;

import android.content.Context;

import com.velmevo.configurator.data.adapter.lifecycle.ForegroundActivities;
import com.velmevo.configurator.domain.port.firmware.BootloaderChannel;
import com.velmevo.configurator.domain.repository.LoggerRepository;
import com.velmevo.configurator.domain.repository.connection.ConnectionManagerRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class ContractModule_Companion_ProvideBootloaderChannelFactory implements Factory<BootloaderChannel> {
  private final Provider<Context> contextProvider;

  private final Provider<ConnectionManagerRepository> connectionProvider;

  /**
   * The coroutine scope is handed to the channel as is; this factory neither starts nor cancels
   * it.
   */
  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<LoggerRepository> logProvider;

  /**
   * Foreground activity tracker passed through unchanged; the factory never reads it.
   */
  private final Provider<ForegroundActivities> foregroundProvider;

  private ContractModule_Companion_ProvideBootloaderChannelFactory(
      Provider<Context> contextProvider,
      Provider<ConnectionManagerRepository> connectionProvider,
      Provider<CoroutineScope> scopeProvider, Provider<LoggerRepository> logProvider,
      Provider<ForegroundActivities> foregroundProvider) {
    this.contextProvider = contextProvider;
    this.connectionProvider = connectionProvider;
    this.scopeProvider = scopeProvider;
    this.logProvider = logProvider;
    this.foregroundProvider = foregroundProvider;
  }

  @Override
  public BootloaderChannel get() {
    // All five providers are called on every get(), left to right; if one throws, the later ones
    // are not resolved and no channel is built.
    return provideBootloaderChannel(contextProvider.get(), connectionProvider.get(), scopeProvider.get(), logProvider.get(), foregroundProvider.get());
  }

  public static ContractModule_Companion_ProvideBootloaderChannelFactory create(
      Provider<Context> contextProvider, Provider<ConnectionManagerRepository> connectionProvider,
      Provider<CoroutineScope> scopeProvider, Provider<LoggerRepository> logProvider,
      Provider<ForegroundActivities> foregroundProvider) {
    return new ContractModule_Companion_ProvideBootloaderChannelFactory(contextProvider, connectionProvider, scopeProvider, logProvider, foregroundProvider);
  }

  public static BootloaderChannel provideBootloaderChannel(Context context,
      ConnectionManagerRepository connection, CoroutineScope scope, LoggerRepository log,
      ForegroundActivities foreground) {
    // NullPointerException is thrown here if the companion method returns null.
    return Preconditions.checkNotNullFromProvides(ContractModule.Companion.provideBootloaderChannel(context, connection, scope, log, foreground));
  }
}

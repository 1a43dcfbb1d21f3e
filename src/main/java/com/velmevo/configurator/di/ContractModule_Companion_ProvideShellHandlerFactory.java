/*
 * Builds a ChannelHandler, distinct from the command catalog one, from a Context and a
 * LoggerRepository through the companion's provideShellHandler.
 */
package com.velmevo.configurator.di;

import android.content.Context;

import com.velmevo.configurator.domain.port.contract.ChannelHandler;
import com.velmevo.configurator.domain.repository.LoggerRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ContractModule_Companion_ProvideShellHandlerFactory implements Factory<ChannelHandler> {
  private final Provider<Context> contextProvider;

  private final Provider<LoggerRepository> logProvider;

  private ContractModule_Companion_ProvideShellHandlerFactory(Provider<Context> contextProvider,
      Provider<LoggerRepository> logProvider) {
    this.contextProvider = contextProvider;
    this.logProvider = logProvider;
  }

  @Override
  public ChannelHandler get() {
    // Both dependencies are fetched per call and no handler is cached, so two gets may return
    // different handler objects.
    return provideShellHandler(contextProvider.get(), logProvider.get());
  }

  public static ContractModule_Companion_ProvideShellHandlerFactory create(
      Provider<Context> contextProvider, Provider<LoggerRepository> logProvider) {
    // The private constructor leaves create as the only entry point; it stores the providers
    // without calling them.
    return new ContractModule_Companion_ProvideShellHandlerFactory(contextProvider, logProvider);
  }

  public static ChannelHandler provideShellHandler(Context context, LoggerRepository log) {
    // checkNotNullFromProvides turns a null handler into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(ContractModule.Companion.provideShellHandler(context, log));
  }
}

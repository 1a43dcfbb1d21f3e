/*
 * Dagger Factory that builds the remote CommandQueueRepository from a CommandTransportRepository
 * and a LoggerRepository via DomainModuleProviders.INSTANCE.provideRemoteCommandQueue. It takes
 * the same input types as the TCP queue factory and differs only in which module method it calls.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.repository.LoggerRepository;
import com.velmevo.configurator.domain.repository.transport.CommandQueueRepository;
import com.velmevo.configurator.domain.repository.transport.CommandTransportRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DomainModuleProviders_ProvideRemoteCommandQueueFactory implements Factory<CommandQueueRepository> {
  private final Provider<CommandTransportRepository> commandTransportProvider;

  private final Provider<LoggerRepository> logProvider;

  private DomainModuleProviders_ProvideRemoteCommandQueueFactory(
      Provider<CommandTransportRepository> commandTransportProvider,
      Provider<LoggerRepository> logProvider) {
    this.commandTransportProvider = commandTransportProvider;
    this.logProvider = logProvider;
  }

  @Override
  public CommandQueueRepository get() {
    // Transport is resolved before the logger. Each call passes whatever the providers return at
    // that moment, so queue identity across calls depends on the providers.
    return provideRemoteCommandQueue(commandTransportProvider.get(), logProvider.get());
  }

  public static DomainModuleProviders_ProvideRemoteCommandQueueFactory create(
      Provider<CommandTransportRepository> commandTransportProvider,
      Provider<LoggerRepository> logProvider) {
    return new DomainModuleProviders_ProvideRemoteCommandQueueFactory(commandTransportProvider, logProvider);
  }

  public static CommandQueueRepository provideRemoteCommandQueue(
      CommandTransportRepository commandTransport, LoggerRepository log) {
    // If provideRemoteCommandQueue returns null, checkNotNullFromProvides throws
    // NullPointerException instead of returning it.
    return Preconditions.checkNotNullFromProvides(DomainModuleProviders.INSTANCE.provideRemoteCommandQueue(commandTransport, log));
  }
}

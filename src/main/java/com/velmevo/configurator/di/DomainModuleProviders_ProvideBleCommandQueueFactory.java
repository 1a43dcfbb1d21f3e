/*
 * Supplies a CommandQueueRepository by wrapping a CommandTransportRepository and a
 * LoggerRepository through DomainModuleProviders.INSTANCE.provideBleCommandQueue. The queue sits
 * one level above the command transport. Its transport input is the type the BLE command transport
 * factory builds from lower-level inputs.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.repository.LoggerRepository;
import com.velmevo.configurator.domain.repository.transport.CommandQueueRepository;
import com.velmevo.configurator.domain.repository.transport.CommandTransportRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DomainModuleProviders_ProvideBleCommandQueueFactory implements Factory<CommandQueueRepository> {
  private final Provider<CommandTransportRepository> commandTransportProvider;

  private final Provider<LoggerRepository> logProvider;

  private DomainModuleProviders_ProvideBleCommandQueueFactory(
      Provider<CommandTransportRepository> commandTransportProvider,
      Provider<LoggerRepository> logProvider) {
    this.commandTransportProvider = commandTransportProvider;
    this.logProvider = logProvider;
  }

  @Override
  public CommandQueueRepository get() {
    // The transport provider is queried before the logger, and both are queried again on every
    // call.
    return provideBleCommandQueue(commandTransportProvider.get(), logProvider.get());
  }

  public static DomainModuleProviders_ProvideBleCommandQueueFactory create(
      Provider<CommandTransportRepository> commandTransportProvider,
      Provider<LoggerRepository> logProvider) {
    return new DomainModuleProviders_ProvideBleCommandQueueFactory(commandTransportProvider, logProvider);
  }

  public static CommandQueueRepository provideBleCommandQueue(
      CommandTransportRepository commandTransport, LoggerRepository log) {
    // A null from the module method throws a NullPointerException.
    return Preconditions.checkNotNullFromProvides(DomainModuleProviders.INSTANCE.provideBleCommandQueue(commandTransport, log));
  }
}

/*
 * Dagger Factory that builds the TCP CommandQueueRepository from a CommandTransportRepository and
 * a LoggerRepository via DomainModuleProviders.INSTANCE.provideTcpCommandQueue. Its inputs match
 * the remote queue factory's, and only the module method called differs.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.repository.LoggerRepository;
import com.velmevo.configurator.domain.repository.transport.CommandQueueRepository;
import com.velmevo.configurator.domain.repository.transport.CommandTransportRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DomainModuleProviders_ProvideTcpCommandQueueFactory implements Factory<CommandQueueRepository> {
  private final Provider<CommandTransportRepository> commandTransportProvider;

  private final Provider<LoggerRepository> logProvider;

  private DomainModuleProviders_ProvideTcpCommandQueueFactory(
      Provider<CommandTransportRepository> commandTransportProvider,
      Provider<LoggerRepository> logProvider) {
    this.commandTransportProvider = commandTransportProvider;
    this.logProvider = logProvider;
  }

  @Override
  public CommandQueueRepository get() {
    // Transport then logger, resolved on every call. Whether the queue sits on a shared transport
    // depends on the transport provider supplied to create.
    return provideTcpCommandQueue(commandTransportProvider.get(), logProvider.get());
  }

  public static DomainModuleProviders_ProvideTcpCommandQueueFactory create(
      Provider<CommandTransportRepository> commandTransportProvider,
      Provider<LoggerRepository> logProvider) {
    return new DomainModuleProviders_ProvideTcpCommandQueueFactory(commandTransportProvider, logProvider);
  }

  public static CommandQueueRepository provideTcpCommandQueue(
      CommandTransportRepository commandTransport, LoggerRepository log) {
    // A null returned by provideTcpCommandQueue raises NullPointerException here rather than being
    // injected.
    return Preconditions.checkNotNullFromProvides(DomainModuleProviders.INSTANCE.provideTcpCommandQueue(commandTransport, log));
  }
}

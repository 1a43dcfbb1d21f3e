/*
 * Builds a USB CommandQueueRepository from a CommandTransportRepository and a LoggerRepository,
 * each drawn from its provider, by calling DomainModuleProviders.INSTANCE.provideUsbCommandQueue.
 * The provider passed to create decides which command transport the queue is built over; this
 * class does not.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.repository.LoggerRepository;
import com.velmevo.configurator.domain.repository.transport.CommandQueueRepository;
import com.velmevo.configurator.domain.repository.transport.CommandTransportRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DomainModuleProviders_ProvideUsbCommandQueueFactory implements Factory<CommandQueueRepository> {
  private final Provider<CommandTransportRepository> commandTransportProvider;

  private final Provider<LoggerRepository> logProvider;

  private DomainModuleProviders_ProvideUsbCommandQueueFactory(
      Provider<CommandTransportRepository> commandTransportProvider,
      Provider<LoggerRepository> logProvider) {
    this.commandTransportProvider = commandTransportProvider;
    this.logProvider = logProvider;
  }

  @Override
  public CommandQueueRepository get() {
    // The command transport is resolved before the logger on each call. Nothing is cached, so
    // repeated calls yield whatever the providers and the module method return each time.
    return provideUsbCommandQueue(commandTransportProvider.get(), logProvider.get());
  }

  public static DomainModuleProviders_ProvideUsbCommandQueueFactory create(
      Provider<CommandTransportRepository> commandTransportProvider,
      Provider<LoggerRepository> logProvider) {
    return new DomainModuleProviders_ProvideUsbCommandQueueFactory(commandTransportProvider, logProvider);
  }

  public static CommandQueueRepository provideUsbCommandQueue(
      CommandTransportRepository commandTransport, LoggerRepository log) {
    // Throws a NullPointerException if the module method returns null, so callers always get a
    // non-null queue.
    return Preconditions.checkNotNullFromProvides(DomainModuleProviders.INSTANCE.provideUsbCommandQueue(commandTransport, log));
  }
}

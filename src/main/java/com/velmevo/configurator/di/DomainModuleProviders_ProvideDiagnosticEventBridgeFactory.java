/*
 * Dagger Factory that builds the diagnostic EventBridgeRepository from a
 * DiagnosticServiceRepository and a LoggerRepository. get resolves both and routes them through
 * the static provideDiagnosticEventBridge, which calls DomainModuleProviders.INSTANCE and rejects
 * a null result.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.repository.LoggerRepository;
import com.velmevo.configurator.domain.repository.adapter.plugin.eventBridge.EventBridgeRepository;
import com.velmevo.configurator.domain.repository.diagnostic.DiagnosticServiceRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DomainModuleProviders_ProvideDiagnosticEventBridgeFactory implements Factory<EventBridgeRepository> {
  private final Provider<DiagnosticServiceRepository> diagnosticServiceProvider;

  private final Provider<LoggerRepository> logProvider;

  private DomainModuleProviders_ProvideDiagnosticEventBridgeFactory(
      Provider<DiagnosticServiceRepository> diagnosticServiceProvider,
      Provider<LoggerRepository> logProvider) {
    this.diagnosticServiceProvider = diagnosticServiceProvider;
    this.logProvider = logProvider;
  }

  @Override
  public EventBridgeRepository get() {
    // The diagnostic service is resolved before the logger. Each get call resolves both afresh,
    // because this factory keeps no instance of its own.
    return provideDiagnosticEventBridge(diagnosticServiceProvider.get(), logProvider.get());
  }

  public static DomainModuleProviders_ProvideDiagnosticEventBridgeFactory create(
      Provider<DiagnosticServiceRepository> diagnosticServiceProvider,
      Provider<LoggerRepository> logProvider) {
    return new DomainModuleProviders_ProvideDiagnosticEventBridgeFactory(diagnosticServiceProvider, logProvider);
  }

  public static EventBridgeRepository provideDiagnosticEventBridge(
      DiagnosticServiceRepository diagnosticService, LoggerRepository log) {
    // Usable without a factory instance when both arguments are already in hand. A null from the
    // module method raises NullPointerException here.
    return Preconditions.checkNotNullFromProvides(DomainModuleProviders.INSTANCE.provideDiagnosticEventBridge(diagnosticService, log));
  }
}

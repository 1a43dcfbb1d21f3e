/*
 * Builds the Diagnostics binding: get() pulls a DiagnosticServiceRepository from its provider and
 * passes it to ChatModule.provideDiagnostics, whose result is null-checked.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.port.diagnostic.Diagnostics;
import com.velmevo.configurator.domain.repository.diagnostic.DiagnosticServiceRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ChatModule_ProvideDiagnosticsFactory implements Factory<Diagnostics> {
  private final Provider<DiagnosticServiceRepository> serviceProvider;

  private ChatModule_ProvideDiagnosticsFactory(
      Provider<DiagnosticServiceRepository> serviceProvider) {
    this.serviceProvider = serviceProvider;
  }

  @Override
  public Diagnostics get() {
    // Calls the module method again on every call, so this factory caches nothing.
    return provideDiagnostics(serviceProvider.get());
  }

  public static ChatModule_ProvideDiagnosticsFactory create(
      Provider<DiagnosticServiceRepository> serviceProvider) {
    return new ChatModule_ProvideDiagnosticsFactory(serviceProvider);
  }

  public static Diagnostics provideDiagnostics(DiagnosticServiceRepository service) {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null.
    return Preconditions.checkNotNullFromProvides(ChatModule.INSTANCE.provideDiagnostics(service));
  }
}

/*
 * Supplies an EventBridgeRepository built from an AuthSession and a LoggerRepository by
 * DomainModuleProviders.INSTANCE.provideAuthEventBridge. Both inputs come from providers held by
 * the factory.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.port.auth.AuthSession;
import com.velmevo.configurator.domain.repository.LoggerRepository;
import com.velmevo.configurator.domain.repository.adapter.plugin.eventBridge.EventBridgeRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DomainModuleProviders_ProvideAuthEventBridgeFactory implements Factory<EventBridgeRepository> {
  private final Provider<AuthSession> sessionProvider;

  private final Provider<LoggerRepository> logProvider;

  private DomainModuleProviders_ProvideAuthEventBridgeFactory(
      Provider<AuthSession> sessionProvider, Provider<LoggerRepository> logProvider) {
    this.sessionProvider = sessionProvider;
    this.logProvider = logProvider;
  }

  @Override
  public EventBridgeRepository get() {
    // Both providers are resolved on every call, with the session provider queried first.
    return provideAuthEventBridge(sessionProvider.get(), logProvider.get());
  }

  public static DomainModuleProviders_ProvideAuthEventBridgeFactory create(
      Provider<AuthSession> sessionProvider, Provider<LoggerRepository> logProvider) {
    return new DomainModuleProviders_ProvideAuthEventBridgeFactory(sessionProvider, logProvider);
  }

  /**
   * Accepts the same AuthSession type that the AuthSession factory supplies and forwards it with
   * the logger unchanged. A null result throws a NullPointerException.
   */
  public static EventBridgeRepository provideAuthEventBridge(AuthSession sessionState,
      LoggerRepository log) {
    return Preconditions.checkNotNullFromProvides(DomainModuleProviders.INSTANCE.provideAuthEventBridge(sessionState, log));
  }
}

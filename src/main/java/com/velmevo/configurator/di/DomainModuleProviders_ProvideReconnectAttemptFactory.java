/*
 * Dagger Factory that builds a ReconnectAttempt. It hands a deferred ConnectAndInitDeviceUseCase
 * to DomainModuleProviders.INSTANCE.provideReconnectAttempt and null-checks the result.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.usecase.connection.ConnectAndInitDeviceUseCase;
import com.velmevo.configurator.domain.usecase.connection.ReconnectAttempt;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DomainModuleProviders_ProvideReconnectAttemptFactory implements Factory<ReconnectAttempt> {
  private final Provider<ConnectAndInitDeviceUseCase> connectProvider;

  private DomainModuleProviders_ProvideReconnectAttemptFactory(
      Provider<ConnectAndInitDeviceUseCase> connectProvider) {
    this.connectProvider = connectProvider;
  }

  @Override
  public ReconnectAttempt get() {
    // DoubleCheck.lazy wraps the provider so the use case is not requested until get is first
    // called on the Lazy. Later calls on that same Lazy return the first instance. Each call to
    // this get creates a new Lazy, so memoization is per ReconnectAttempt.
    return provideReconnectAttempt(DoubleCheck.lazy(connectProvider));
  }

  public static DomainModuleProviders_ProvideReconnectAttemptFactory create(
      Provider<ConnectAndInitDeviceUseCase> connectProvider) {
    return new DomainModuleProviders_ProvideReconnectAttemptFactory(connectProvider);
  }

  public static ReconnectAttempt provideReconnectAttempt(
      Lazy<ConnectAndInitDeviceUseCase> connect) {
    // The Lazy passes straight through unchanged, and a null result from the module method raises
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(DomainModuleProviders.INSTANCE.provideReconnectAttempt(connect));
  }
}

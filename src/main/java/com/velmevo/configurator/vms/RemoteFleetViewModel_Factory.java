/*
 * Builds RemoteFleetViewModel objects for Dagger from a remote API and an auth session. create()
 * stores the two providers, and each get() resolves both and passes them to newInstance(), which
 * calls the view model constructor.
 */
package com.velmevo.configurator.vms;

import com.velmevo.configurator.domain.port.auth.AuthSession;
import com.velmevo.configurator.domain.port.remote.RemoteApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class RemoteFleetViewModel_Factory implements Factory<RemoteFleetViewModel> {
  private final Provider<RemoteApi> apiProvider;

  private final Provider<AuthSession> sessionProvider;

  private RemoteFleetViewModel_Factory(Provider<RemoteApi> apiProvider,
      Provider<AuthSession> sessionProvider) {
    this.apiProvider = apiProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public RemoteFleetViewModel get() {
    // Arguments are evaluated left to right, so the API is resolved before the session. If the API
    // provider throws, the session provider is never asked. Each call builds a fresh view model.
    return newInstance(apiProvider.get(), sessionProvider.get());
  }

  public static RemoteFleetViewModel_Factory create(Provider<RemoteApi> apiProvider,
      Provider<AuthSession> sessionProvider) {
    return new RemoteFleetViewModel_Factory(apiProvider, sessionProvider);
  }

  public static RemoteFleetViewModel newInstance(RemoteApi api, AuthSession session) {
    return new RemoteFleetViewModel(api, session);
  }
}

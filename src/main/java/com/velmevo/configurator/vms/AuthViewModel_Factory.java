/*
 * Builds AuthViewModel instances for Dagger from the sign-in and sign-out use cases and an auth
 * session. Each get() pulls one value from each of the three providers, in constructor order, and
 * passes them to newInstance. A fresh view model is returned every time.
 */
package com.velmevo.configurator.vms;

import com.velmevo.configurator.domain.port.auth.AuthSession;
import com.velmevo.configurator.domain.usecase.auth.SignIn;
import com.velmevo.configurator.domain.usecase.auth.SignOut;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  private final Provider<SignIn> signInProvider;

  private final Provider<SignOut> signOutProvider;

  private final Provider<AuthSession> sessionProvider;

  private AuthViewModel_Factory(Provider<SignIn> signInProvider,
      Provider<SignOut> signOutProvider, Provider<AuthSession> sessionProvider) {
    this.signInProvider = signInProvider;
    this.signOutProvider = signOutProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public AuthViewModel get() {
    // Whether view models share one session depends on how the session provider is scoped, not on
    // this factory.
    return newInstance(signInProvider.get(), signOutProvider.get(), sessionProvider.get());
  }

  public static AuthViewModel_Factory create(Provider<SignIn> signInProvider,
      Provider<SignOut> signOutProvider, Provider<AuthSession> sessionProvider) {
    return new AuthViewModel_Factory(signInProvider, signOutProvider, sessionProvider);
  }

  public static AuthViewModel newInstance(SignIn signIn, SignOut signOut, AuthSession session) {
    return new AuthViewModel(signIn, signOut, session);
  }
}

/*
 * Supplies an AuthSession from DomainModuleProviders.INSTANCE.provideAuthSession, which needs no
 * inputs. create therefore hands back one shared factory held in InstanceHolder.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.port.auth.AuthSession;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DomainModuleProviders_ProvideAuthSessionFactory implements Factory<AuthSession> {
  @Override
  public AuthSession get() {
    // Each get delegates to the module method again, and the factory keeps no session of its own.
    return provideAuthSession();
  }

  public static DomainModuleProviders_ProvideAuthSessionFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AuthSession provideAuthSession() {
    return Preconditions.checkNotNullFromProvides(DomainModuleProviders.INSTANCE.provideAuthSession());
  }

  private static final class InstanceHolder {
    static final DomainModuleProviders_ProvideAuthSessionFactory INSTANCE = new DomainModuleProviders_ProvideAuthSessionFactory();
  }
}

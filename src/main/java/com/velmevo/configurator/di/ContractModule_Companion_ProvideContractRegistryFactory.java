/*
 * Supplies a ContractRegistry to Dagger by passing a Context, a Gson and a LoggerRepository from
 * their providers to the companion's provideContractRegistry, and rejects a null result.
 */
package com.velmevo.configurator.di;

import android.content.Context;

import com.velmevo.configurator.domain.port.contract.ContractRegistry;
import com.velmevo.configurator.domain.repository.LoggerRepository;
import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ContractModule_Companion_ProvideContractRegistryFactory implements Factory<ContractRegistry> {
  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<LoggerRepository> logProvider;

  private ContractModule_Companion_ProvideContractRegistryFactory(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider, Provider<LoggerRepository> logProvider) {
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
    this.logProvider = logProvider;
  }

  @Override
  public ContractRegistry get() {
    // Arguments are fetched in the order context, gson, log on each call; the factory holds no
    // registry itself, so repeated gets call the companion method repeatedly.
    return provideContractRegistry(contextProvider.get(), gsonProvider.get(), logProvider.get());
  }

  public static ContractModule_Companion_ProvideContractRegistryFactory create(
      Provider<Context> contextProvider, Provider<Gson> gsonProvider,
      Provider<LoggerRepository> logProvider) {
    // The constructor is private, so create is the only way to obtain this factory, and it
    // resolves none of the providers.
    return new ContractModule_Companion_ProvideContractRegistryFactory(contextProvider, gsonProvider, logProvider);
  }

  public static ContractRegistry provideContractRegistry(Context context, Gson gson,
      LoggerRepository log) {
    // checkNotNullFromProvides raises a NullPointerException for a null registry.
    return Preconditions.checkNotNullFromProvides(ContractModule.Companion.provideContractRegistry(context, gson, log));
  }
}
